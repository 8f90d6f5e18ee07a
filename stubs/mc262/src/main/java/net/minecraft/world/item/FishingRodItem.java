/*
 * Stand-in of the game's fishing rod item.
 */
package net.minecraft.world.item;

/** Stand-in: the fishing rod. */
public class FishingRodItem extends Item {
    public FishingRodItem() {
        super(ItemUseAnimation.NONE);
    }
}
