/*
 * Stand-in of the game's level: its dimension, the overworld clock (the ticks the day cycle has
 * run) and the loaded chunks, each with the biome all of its positions answer and the blocks and
 * light set in it. The script or a test loads chunks, sets blocks, light and the clock; nothing
 * advances it. The build height is the overworld's, y -64 up to 320.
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
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in: a level. */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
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
        chunks.put(chunk(x, z), new LevelChunk(x, z, biome));
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(chunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunk(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBiome();
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.get(chunk(chunkX, chunkZ));
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(chunk(chunkX, chunkZ));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets the block at pos, in a loaded chunk; false when its chunk is not loaded. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.setBlockState(pos, state);
        return chunk != null;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? 0 : chunk.getLight(layer, pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinY() : chunk.surface(x, z, getMinY());
    }

    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    private static long chunk(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }
}
