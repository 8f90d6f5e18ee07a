/*
 * Stand-in of the game's position parts a teleport may give relative to the current ones.
 */
package net.minecraft.world.entity;

/** Stand-in: a relative position part. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
