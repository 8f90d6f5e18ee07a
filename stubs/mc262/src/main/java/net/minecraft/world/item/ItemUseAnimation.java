/*
 * Stand-in of the game's item use animations.
 */
package net.minecraft.world.item;

/** Stand-in: how an item in use is held. */
public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, CROSSBOW, SPYGLASS
}
