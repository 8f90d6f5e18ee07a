/*
 * Stand-in of the game's block behaviour base and its block state base: a state knows its block,
 * the light the block emits, and the seed its model variant is picked with at a position (a plain
 * hash of the coordinates).
 */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Stand-in: what blocks have in common. */
public abstract class BlockBehaviour {
    /** Stand-in: what block states have in common. */
    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        public Block getBlock() {
            return block;
        }

        public int getLightEmission() {
            return block.lightEmission();
        }

        public long getSeed(BlockPos pos) {
            return ((long) pos.getX() * 31 + pos.getY()) * 31 + pos.getZ();
        }
    }
}
