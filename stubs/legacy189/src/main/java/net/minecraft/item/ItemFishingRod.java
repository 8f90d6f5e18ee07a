/*
 * Stand-in of the 1.8.9 game's fishing rod.
 */
package net.minecraft.item;

/** Stand-in: the fishing rod. */
public class ItemFishingRod extends Item {
    public ItemFishingRod() {
        super("Fishing Rod", EnumAction.NONE, 0, false);
    }
}
