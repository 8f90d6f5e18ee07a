/*
 * Quickplay: joins games through the client, on the client thread, from the current level.
 */
package neutron.spi.port;

/** Quickplay. */
public interface QuickplayAccess {

    /** Queues the server's join command (no slash needed); false when refused here. */
    boolean join(String command);
}
