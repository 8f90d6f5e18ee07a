/*
 * Stand-in of the game's block position.
 */
package net.minecraft.core;

/** Stand-in: a block position. */
public record BlockPos(int x, int y, int z) {
}
