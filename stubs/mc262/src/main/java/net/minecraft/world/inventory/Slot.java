/*
 * Stand-in of the game's menu slot: its place on the screen (16 units square) and the stack in it.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Stand-in: a slot. */
public class Slot {
    public final int x;
    public final int y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack stack) {
        item = stack;
    }

    public boolean hasItem() {
        return !item.isEmpty();
    }
}
