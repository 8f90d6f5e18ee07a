/*
 * Stand-in of the game's item of a block: making one makes it the item its block is picked as.
 */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in: the item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }
}
