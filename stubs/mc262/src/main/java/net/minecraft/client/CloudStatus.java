/*
 * Stand-in of the game's cloud rendering modes.
 */
package net.minecraft.client;

/** Stand-in: how clouds are drawn. */
public enum CloudStatus {
    OFF, FAST, FANCY
}
