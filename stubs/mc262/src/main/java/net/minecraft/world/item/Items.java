/*
 * Stand-in of the game's item constants, each registered under its id in the item registry.
 */
package net.minecraft.world.item;

import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: the items. */
public final class Items {
    public static final Item AIR = register("air", new Item(ItemUseAnimation.NONE));
    public static final Item APPLE = register("apple", new Item(ItemUseAnimation.EAT));
    public static final Item BOW = register("bow", new Item(ItemUseAnimation.BOW));
    public static final Item FILLED_MAP = register("filled_map", new Item(ItemUseAnimation.NONE));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem());
    public static final Item SHIELD = register("shield", new Item(ItemUseAnimation.BLOCK));
    public static final Item SPYGLASS = register("spyglass", new Item(ItemUseAnimation.SPYGLASS));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(ItemUseAnimation.NONE));
    public static final Item NAME_TAG = register("name_tag", new Item());
    /**
     * A plain item here, unlike the game's block item for the player head.
     */
    public static final Item PLAYER_HEAD = register("player_head", new Item());
    public static final Item ELYTRA = register("elytra", new Item().wornAs(EquipmentClientInfo.LayerType.WINGS));
    public static final Item IRON_CHESTPLATE =
            register("iron_chestplate", new Item().wornAs(EquipmentClientInfo.LayerType.HUMANOID));

    private Items() {
    }

    /** Loads this class, and so registers the items. */
    public static void bootstrap() {
    }

    /**
     * No properties such as stack size or food are given, unlike the game's items.
     */
    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)), item);
        return item;
    }
}
