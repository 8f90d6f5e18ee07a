/*
 * Stand-in of the game's built-in registries: the item registry, filled with the items when this
 * class loads, and the block registry, which the stand-in's blocks and a test's fill.
 */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Stand-in: the built-in registries. */
public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
