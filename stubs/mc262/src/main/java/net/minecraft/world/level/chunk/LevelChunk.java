/*
 * Stand-in of the game's chunk: its level and position, the biome all its positions answer, its
 * blocks (the level's there), and the light levels set in it (none where none is set).
 */
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a chunk. */
public class LevelChunk implements BlockGetter {
    public final int x, z;
    private final Level level;
    private final Holder<Biome> biome;
    private final Map<BlockPos, Integer> skyLight = new ConcurrentHashMap<>();
    private final Map<BlockPos, Integer> blockLight = new ConcurrentHashMap<>();

    public LevelChunk(Level level, int x, int z) {
        this(level, x, z, null);
    }

    public LevelChunk(Level level, int x, int z, Holder<Biome> biome) {
        this.level = level;
        this.x = x;
        this.z = z;
        this.biome = biome;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    public int getLight(LightLayer layer, BlockPos pos) {
        return (layer == LightLayer.SKY ? skyLight : blockLight).getOrDefault(pos, 0);
    }

    public void setLight(LightLayer layer, BlockPos pos, int level) {
        (layer == LightLayer.SKY ? skyLight : blockLight).put(pos, level);
    }
}
