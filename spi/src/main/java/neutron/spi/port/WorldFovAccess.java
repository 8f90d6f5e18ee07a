/*
 * World field of view under a Policy; the policy is cleared when the session closes.
 */
package neutron.spi.port;

/** World field of view. */
public interface WorldFovAccess {

    /** Sets the policy; null restores the game's field of view. */
    void setPolicy(Policy policy);

    /** How the world field of view is changed. */
    interface Policy { }
}
