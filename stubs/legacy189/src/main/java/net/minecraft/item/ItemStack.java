/*
 * Stand-in of the 1.8.9 game's item stack.
 */
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: some of an item. */
public final class ItemStack {
    private final Item item;
    public int stackSize = 1;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public String getDisplayName() {
        return item.getItemStackDisplayName(this);
    }

    public int getMaxItemUseDuration() {
        return item.getMaxItemUseDuration(this);
    }

    public EnumAction getItemUseAction() {
        return item.getItemUseAction(this);
    }

    public boolean hasEffect() {
        return item.hasEffect(this);
    }

    /** The lines of the stack's tooltip. */
    public List<String> getTooltip() {
        List<String> lines = new ArrayList<>();
        lines.add(getDisplayName());
        // Any glinting stack gets this line; the game instead lists the stack's enchantments by
        // name.
        if (hasEffect()) {
            lines.add("\u00a77Enchanted");
        }
        return lines;
    }
}
