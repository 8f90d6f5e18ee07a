/*
 * Sends text to chat as the local player.
 */
package neutron.spi.port;

/** Chat output for the local player. */
public interface ChatOutput {

    /** Sends the text to chat. */
    void send(String text);
}
