/*
 * Stand-in of the game's item stack: an item, a count and the damage taken; its hover name is the
 * item's name. EMPTY holds nothing.
 */
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

/** Stand-in: a stack of items. */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Holder<Item> item;
    private final int count;
    private int damage;

    public ItemStack(Holder<Item> item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Holder<Item> getItemHolder() {
        return item;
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
        return item.value().maxDamage();
    }

    public Component getHoverName() {
        return Component.translatable(item.value().descriptionId());
    }
}
