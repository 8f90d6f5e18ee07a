/*
 * Stand-in of the game's game modes.
 */
package net.minecraft.world.level;

/** Stand-in: a game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
