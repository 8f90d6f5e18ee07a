/*
 * Stand-in of the game's block state: one state a block, with no properties of its own.
 */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** Stand-in: a block state. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner) {
        super(owner);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
