/*
 * Stand-in of the game's level: its dimension, the overworld clock (the ticks the day cycle has
 * run) and the loaded chunks, each with the biome all of its positions answer. The script or a
 * test loads chunks and sets the clock; nothing advances it.
 */
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Stand-in: a level. */
public abstract class Level implements LevelReader, EntityGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<Long, Holder<Biome>> chunks = new ConcurrentHashMap<>();
    private volatile long overworldClockTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getOverworldClockTime() {
        return overworldClockTime;
    }

    public void setOverworldClockTime(long ticks) {
        overworldClockTime = ticks;
    }

    /** Loads the chunk at chunk coordinates x, z with the biome its positions answer. */
    public void loadChunk(int x, int z, Holder<Biome> biome) {
        chunks.put(chunk(x, z), biome);
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(chunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return chunks.get(chunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    private static long chunk(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }
}
