/*
 * Stand-in of the 1.8.9 game's packet direction.
 */
package net.minecraft.network;

/** Stand-in: which way a packet travels. */
public enum EnumPacketDirection {
    SERVERBOUND,
    CLIENTBOUND
}
