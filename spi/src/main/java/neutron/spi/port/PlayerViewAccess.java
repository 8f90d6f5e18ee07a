/*
 * View Angles motion and perspective, read from the local player.
 */
package neutron.spi.port;

/** The local player's view angles and perspective. */
public interface PlayerViewAccess {

    /** The current view, or null without a player. */
    View view();

    /**
     * Yaw and pitch now and at the previous tick, and the camera perspective (0 first person, 1
     * third person behind, 2 third person in front).
     */
    record View(float yaw, float pitch, float previousYaw, float previousPitch, int perspective) {
    }
}
