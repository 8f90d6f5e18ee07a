/*
 * Stand-in of the game's level reader: the biome at a position.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** Stand-in: reads a level. */
public interface LevelReader {
    Holder<Biome> getBiome(BlockPos pos);
}
