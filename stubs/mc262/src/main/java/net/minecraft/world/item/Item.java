/*
 * Stand-in of the game's item type: how it is held while in use.
 */
package net.minecraft.world.item;

/** Stand-in: an item. */
public class Item {
    private final ItemUseAnimation useAnimation;

    public Item(ItemUseAnimation useAnimation) {
        this.useAnimation = useAnimation;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return useAnimation;
    }
}
