/*
 * Stand-in of the game's connection protocol phases.
 */
package net.minecraft.network;

/** Stand-in: a protocol phase. */
public enum ConnectionProtocol {
    LOGIN, CONFIGURATION, PLAY
}
