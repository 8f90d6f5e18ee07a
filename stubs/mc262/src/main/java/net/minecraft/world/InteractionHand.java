/*
 * Stand-in of the game's hands.
 */
package net.minecraft.world;

/** Stand-in: a hand. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
