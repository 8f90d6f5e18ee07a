/*
 * Stand-in of the game's arm sides.
 */
package net.minecraft.world.entity;

/** Stand-in: an arm side. */
public enum HumanoidArm {
    LEFT, RIGHT
}
