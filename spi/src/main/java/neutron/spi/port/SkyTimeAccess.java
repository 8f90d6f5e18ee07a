/*
 * Sky time: in the overworld the sky (sun, moon and stars) follows a Policy's time of day in
 * place of the world clock, and the horizon height can be changed.
 */
package neutron.spi.port;

/** Sky time of day. */
@FunctionalInterface
public interface SkyTimeAccess {

    /** Sets the policy; null restores the world's sky. */
    void time(Policy policy);

    /** The sky's time. */
    interface Policy {

        /** Time of day in ticks, 0 to 24000. */
        double ticks();

        /** The horizon height, given the vanilla one. */
        double horizon(double vanilla);
    }
}
