/*
 * Stand-in of the game's read view of a level: its blocks and their light, the biome at a
 * position, whether a chunk is loaded, and the height of a column's heightmap.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in: reads a level. */
public interface LevelReader extends BlockAndTintGetter, BlockAndLightGetter, BiomeResolver {
    @Override
    Holder<Biome> getBiome(BlockPos pos);

    boolean hasChunk(int chunkX, int chunkZ);

    int getHeight(Heightmap.Types type, int x, int z);

    /** Declared here too, where the code names it. */
    @Override
    default int getMaxLocalRawBrightness(BlockPos pos) {
        return BlockAndLightGetter.super.getMaxLocalRawBrightness(pos);
    }
}
