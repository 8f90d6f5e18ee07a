/*
 * Stand-in of the game's item type: a registry value known by its key, how it is held while in
 * use, and the kind of equipment layer it is worn as (none for most items).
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
