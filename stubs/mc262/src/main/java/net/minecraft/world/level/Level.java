/*
 * Stand-in of the game's level: its dimension, the overworld clock (the ticks the day cycle has
 * run) and the loaded chunks, each with the biome all of its positions answer. The script or a
 * test loads chunks and sets the clock; nothing advances it. It also holds the blocks placed in it
 * (air elsewhere) and the strength of rain and thunder, which the script or a test sets.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a level. */
public abstract class Level implements LevelReader {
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

    // Visual render hooks: the blocks placed and the weather.
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private volatile float rainLevel;
    private volatile float thunderLevel;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }
}
