/*
 * Stand-in of the game's item type: a registry value known by its key, nothing more.
 */
package net.minecraft.world.item;

/** Stand-in: an item type. */
public class Item {
}
