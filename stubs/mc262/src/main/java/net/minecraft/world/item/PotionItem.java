/*
 * Stand-in of the game's potion item type.
 */
package net.minecraft.world.item;

/** Stand-in: a potion item. */
public class PotionItem extends Item {
}
