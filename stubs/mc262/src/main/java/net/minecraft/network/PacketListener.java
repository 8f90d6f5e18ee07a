/*
 * Stand-in of the game's packet listener: what handles the packets of a connection's protocol.
 */
package net.minecraft.network;

/** Stand-in: a packet listener. */
public interface PacketListener {
}
