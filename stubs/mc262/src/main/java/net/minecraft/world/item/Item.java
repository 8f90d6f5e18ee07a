/*
 * Stand-in of the game's item type: a registry value known by its key, and how it is held while in
 * use; its stacks show no glint.
 */
package net.minecraft.world.item;

/** Stand-in: an item type. */
public class Item {
    private final ItemUseAnimation useAnimation;

    public Item() {
        this(ItemUseAnimation.NONE);
    }

    public Item(ItemUseAnimation useAnimation) {
        this.useAnimation = useAnimation;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return useAnimation;
    }

    /** Whether stacks of this item show the enchantment glint; the stand-in's items never do. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }
}
