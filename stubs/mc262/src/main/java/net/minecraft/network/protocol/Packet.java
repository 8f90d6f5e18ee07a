/*
 * Stand-in of the game's packet. A packet hands itself to the listener's handler for it; the
 * packets the stand-in client does not act on are dropped. A terminal packet ends its protocol
 * phase: the connection reads nothing more until the next phase is set up.
 */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** Stand-in: a packet. */
public interface Packet<T extends PacketListener> {
    default void handle(T listener) {
    }

    default boolean isTerminal() {
        return false;
    }
}
