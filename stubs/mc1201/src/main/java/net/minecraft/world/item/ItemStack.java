/*
 * Stand-in of the game's item stack: an item, a count and the damage taken; EMPTY holds nothing.
 * Its name is its item's translation key (no language is loaded).
 */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** Stand-in: a stack of items. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private int damage;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return count;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    public int getMaxDamage() {
        return item.getMaxDamage();
    }

    public Component getHoverName() {
        return Component.translatable(item.getDescriptionId());
    }
}
