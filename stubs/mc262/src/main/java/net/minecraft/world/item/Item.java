/*
 * Stand-in of the game's item type: a registry value known by its key, whose stacks show no glint.
 */
package net.minecraft.world.item;

/** Stand-in: an item type. */
public class Item {
    /** Whether stacks of this item show the enchantment glint; the stand-in's items never do. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }
}
