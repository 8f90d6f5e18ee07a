/* Test fake of the 1.8.9 packet direction for ReplayPlaybackTest. */
package net.minecraft.network;

public enum EnumPacketDirection { SERVERBOUND, CLIENTBOUND }
