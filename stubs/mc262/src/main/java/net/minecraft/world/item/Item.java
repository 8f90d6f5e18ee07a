/*
 * Stand-in of the game's item type: a registry value known by its key, and how it is held while in
 * use.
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
}
