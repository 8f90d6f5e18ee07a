/*
 * Stand-in of the game's item stack: an item id and a count.
 */
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** Stand-in: an item stack. */
public record ItemStack(Identifier item, int count) {
    public static final ItemStack EMPTY = new ItemStack(new Identifier("minecraft", "air"), 0);
}
