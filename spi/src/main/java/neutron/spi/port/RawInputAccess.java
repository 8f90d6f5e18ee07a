/*
 * Raw keyboard and mouse input: through SDL on releases that have it, through the vanilla input
 * path elsewhere.
 */
package neutron.spi.port;

/** Raw input. */
public interface RawInputAccess {

    /** Turns raw (unaccelerated) mouse motion on or off; the change is made on the client thread. */
    void setEnabled(boolean enabled) throws Exception;
}
