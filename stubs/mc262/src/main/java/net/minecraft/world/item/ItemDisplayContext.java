/*
 * Stand-in of the game's item display contexts.
 */
package net.minecraft.world.item;

/** Stand-in: where an item is shown. */
public enum ItemDisplayContext {
    NONE, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, GROUND, FIXED, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
