/*
 * Stand-in of the game's item stack: an item and a count; EMPTY holds air.
 */
package net.minecraft.world.item;

/** Stand-in: a stack of items. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public ItemUseAnimation getUseAnimation() {
        return item.getUseAnimation(this);
    }
}
