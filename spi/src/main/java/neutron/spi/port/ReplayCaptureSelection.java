/*
 * Chooses what a replay recording captures; the same packet tap object as ReplayPacketTap,
 * offered while the tap's hooks are active.
 */
package neutron.spi.port;

/** Capture selection for replay recording. */
public interface ReplayCaptureSelection {

    /** The channel of the connection whose world is loaded, or null; recordings name it. */
    Object channel();
}
