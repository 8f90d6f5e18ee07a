/*
 * Stand-in of the game's block type: its properties (the light it emits among them), its one
 * state, the item it is picked as (set by the block item made for it, else air) and its name, the
 * translation key of its id, its key in BuiltInRegistries.BLOCK.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a block type. */
public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    /** A block of no other property than the light it emits. */
    public Block(int lightEmission) {
        this(Properties.of().lightLevel(lightEmission));
    }

    public int lightEmission() {
        return defaultState.getLightEmission();
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public MutableComponent getName() {
        return Component.translatable(BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block"));
    }
}
