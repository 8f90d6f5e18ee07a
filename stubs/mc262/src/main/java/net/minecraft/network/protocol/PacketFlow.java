/*
 * Stand-in of the game's packet directions.
 */
package net.minecraft.network.protocol;

/** Stand-in: a packet direction. */
public enum PacketFlow {
    CLIENTBOUND, SERVERBOUND
}
