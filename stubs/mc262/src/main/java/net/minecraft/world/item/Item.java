/*
 * Stand-in of the game's item type: a registry value known by its key, how it is held while in
 * use, and the kind of equipment layer it is worn as (none for most items); its stacks show no
 * glint.
 */
package net.minecraft.world.item;

import net.minecraft.client.resources.model.EquipmentClientInfo;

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

    // Cosmetics: the equipment layer the item is worn as.
    private EquipmentClientInfo.LayerType wornAs;

    public EquipmentClientInfo.LayerType wornAs() {
        return wornAs;
    }

    /** Makes the item one worn as a layer of this kind. */
    public Item wornAs(EquipmentClientInfo.LayerType type) {
        wornAs = type;
        return this;
    }
}
