/*
 * Chat messages as the client receives them, offered while its hooks are attached.
 */
package neutron.spi.port;

/** Incoming chat. */
public interface IncomingChat {

    /** Sets the listener told of each received chat message, or null. */
    void listen(Listener listener);

    /** Receives chat messages. */
    @FunctionalInterface
    interface Listener {
        /** A message arrived; text is its plain text. */
        void received(String text);
    }
}
