/*
 * Stand-in of the 1.8.9 game's packet handler type: the side that processes received packets.
 */
package net.minecraft.network;

/** Stand-in: a packet handler. */
public interface INetHandler {
}
