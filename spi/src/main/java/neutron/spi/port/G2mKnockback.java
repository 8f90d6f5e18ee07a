/*
 * Knockback taken by the local player, reported to a listener on the client thread.
 */
package neutron.spi.port;

/** Knockback listener. */
public interface G2mKnockback {

    /** Sets the listener run each time the local player takes knockback, or null. */
    void listen(Runnable listener);
}
