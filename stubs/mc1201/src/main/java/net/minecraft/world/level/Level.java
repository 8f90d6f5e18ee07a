/*
 * Stand-in of the game's level: its dimension, and the chunks loaded into it, each with the one
 * biome it is given.
 */
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Stand-in: a level. */
public class Level implements LevelReader {
    private final ResourceKey<Level> dimension;
    private final Map<Long, Holder<Biome>> chunks = new ConcurrentHashMap<>();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Loads the chunk at chunk coordinates x, z with its biome. */
    public void loadChunk(int x, int z, Holder<Biome> biome) {
        chunks.put((long) x << 32 | (z & 0xFFFFFFFFL), biome);
    }

    private static long chunk(BlockPos pos) {
        return (long) (pos.x() >> 4) << 32 | ((pos.z() >> 4) & 0xFFFFFFFFL);
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(chunk(pos));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return chunks.get(chunk(pos));
    }
}
