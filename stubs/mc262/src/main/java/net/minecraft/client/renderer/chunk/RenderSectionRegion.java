/*
 * Stand-in of the game's copy of the blocks around a section being built; here it reads the level
 * itself.
 */
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: the blocks a section is built from. */
public class RenderSectionRegion implements BlockAndTintGetter {
    private final BlockAndTintGetter level;

    public RenderSectionRegion(BlockAndTintGetter level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }
}
