/*
 * Stand-in of the game's read view of blocks and their light: the light of one layer at a
 * position, and the brightest of the two layers.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in: reads blocks and light. */
public interface BlockAndLightGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos), getBrightness(LightLayer.BLOCK, pos));
    }
}
