/*
 * What every world frame history offers its backend beyond the spi port: whether its hooks are in
 * place, the world post pass it drives on the same target (null when that is unavailable), and a
 * reset that drops the history so the next world frame starts a new one.
 */
package neutron.adapter.common.motionblur;

import neutron.spi.HookInstaller;
import neutron.spi.port.WorldFrameHistory;
import neutron.spi.port.WorldPostEffects;

/** A world frame history as the backends hold it. */
public interface FrameHistory extends WorldFrameHistory {

    /** Whether the history works with the hooks the installer has in place. */
    boolean available(HookInstaller hooks);

    /** The world post pass on the same target, or null when it is unavailable. */
    WorldPostEffects postEffects(HookInstaller hooks);

    /** Drops the history; the next world frame starts a new one. */
    void reset();
}
