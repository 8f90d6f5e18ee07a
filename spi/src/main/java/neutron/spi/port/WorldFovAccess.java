/*
 * World field of view under a Policy; the policy is cleared when the session closes.
 */
package neutron.spi.port;

/** World field of view. */
public interface WorldFovAccess {

    /** Sets the policy; null restores the game's field of view. */
    void setPolicy(Policy policy);

    /** How the world field of view is changed. */
    interface Policy {

        /**
         * The world field of view from the game's degrees and the field of view modifier (speed,
         * sprinting, bow; 1 for none) the game last computed.
         */
        double degrees(double degrees, float modifier);
    }
}
