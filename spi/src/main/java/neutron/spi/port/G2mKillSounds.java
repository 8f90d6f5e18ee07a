/*
 * Reports the local player's melee hits on living targets, tells whether a target is dying, and
 * plays interface sounds that it owns and can stop.
 */
package neutron.spi.port;

import java.util.function.Consumer;

/** Kill sounds. */
public interface G2mKillSounds {

    /** Sets the listener given each target the local player hits, or null. */
    void listen(Consumer<Object> listener);

    /** Whether the target is a living entity that is dead or dying. */
    boolean dying(Object target);

    /** Plays the sound with this key as an interface sound. */
    void play(String key, float volume, float pitch);

    /** Stops the sounds play started that are still playing. */
    void stopOwned();

    /** Drops the listener and stops the owned sounds. */
    void close();
}
