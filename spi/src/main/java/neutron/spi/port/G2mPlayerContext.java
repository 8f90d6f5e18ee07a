/*
 * The current level and local player as one context, closed when the session closes.
 */
package neutron.spi.port;

/** Player context. */
public interface G2mPlayerContext {

    /**
     * An opaque token, the same object while the level and player stay the same and a new one
     * when either changes; null outside a world and once closed.
     */
    Object current();
}
