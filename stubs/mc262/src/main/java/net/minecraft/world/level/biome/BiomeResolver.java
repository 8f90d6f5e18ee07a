/*
 * Stand-in of the game's biome lookup by position, through which 26.4 reads a level's biome (a
 * level reader is one).
 */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Stand-in: gives the biome at a position. */
public interface BiomeResolver {
    Holder<Biome> getBiome(BlockPos pos);
}
