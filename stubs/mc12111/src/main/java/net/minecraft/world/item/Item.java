/*
 * Stand-in of the game's item: its translation key and the damage it takes before it breaks.
 */
package net.minecraft.world.item;

/** Stand-in: an item. */
public record Item(String descriptionId, int maxDamage) {
}
