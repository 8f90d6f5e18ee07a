/*
 * Stand-in of the game's block face directions, in the game's order (down, up, north, south, west,
 * east).
 */
package net.minecraft.core;

/** Stand-in: a face direction. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
