/*
 * Stand-in of the 1.8.9 game's item use actions.
 */
package net.minecraft.item;

/** Stand-in: what using an item does. */
public enum EnumAction {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW
}
