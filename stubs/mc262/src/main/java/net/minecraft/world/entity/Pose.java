/*
 * Stand-in of the game's entity poses.
 */
package net.minecraft.world.entity;

/** Stand-in: an entity pose. */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING
}
