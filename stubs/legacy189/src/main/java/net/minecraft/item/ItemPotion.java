/*
 * Stand-in of the 1.8.9 game's potion: it glints while it has effects (hasEffect, the shape the
 * potion glint site filters).
 */
package net.minecraft.item;

/** Stand-in: a potion. */
public class ItemPotion extends Item {
    public ItemPotion() {
        super("Potion of Swiftness", EnumAction.DRINK, 32, false);
    }

    @Override
    public boolean hasEffect(ItemStack stack) {
        return true;
    }
}
