/*
 * Stand-in of the game's built-in registries: the item registry, filled with the items when this
 * class loads.
 */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in: the built-in registries. */
public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
