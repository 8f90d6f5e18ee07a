/*
 * Item uses by the local player, offered while the local item-use hook is attached.
 */
package neutron.spi.port;

/** Local item-use feed. */
public interface ItemUseFeed {

    /** Sets the listener told of each item use, or null. */
    void listen(Listener listener);

    /** Receives item uses by the local player. */
    @FunctionalInterface
    interface Listener {
        /** The item with this registry id was used; success tells whether the use went through. */
        void used(String item, boolean success);
    }
}
