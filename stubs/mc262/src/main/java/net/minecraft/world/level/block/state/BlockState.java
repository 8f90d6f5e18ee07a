/*
 * Stand-in of the game's block state: a block with no properties.
 */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** Stand-in: a block state. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block block) {
        super(block);
    }
}
