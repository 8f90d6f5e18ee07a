/*
 * Per-sound volumes: each sound whose identifier has a multiplier plays that much louder or
 * quieter.
 */
package neutron.spi.port;

import java.util.Map;

import neutron.spi.HookInstaller;

/** Sound volume multipliers. */
public interface SoundVolumeAccess {

    /** Whether the sound hooks are active on this installer. */
    boolean available(HookInstaller hooks);

    /** Sets the multipliers by sound identifier, such as "minecraft:entity.player.hurt". */
    void volumes(Map<String, Float> multipliers);
}
