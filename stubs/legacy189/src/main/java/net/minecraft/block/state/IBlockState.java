/*
 * Stand-in of the 1.8.9 game's block state: the block it is a state of.
 */
package net.minecraft.block.state;

import net.minecraft.block.Block;

/** Stand-in: a block with its properties. */
public interface IBlockState {
    Block getBlock();
}
