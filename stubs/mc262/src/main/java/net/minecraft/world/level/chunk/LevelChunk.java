/*
 * Stand-in of the game's chunk: its position, the biome all its positions answer, and the block
 * states and light levels set in it (air and no light where none is set). surface is the first
 * free y above the column's highest block that is not air.
 */
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a chunk. */
public class LevelChunk implements BlockGetter {
    public final int x, z;
    private final Holder<Biome> biome;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, Integer> skyLight = new ConcurrentHashMap<>();
    private final Map<BlockPos, Integer> blockLight = new ConcurrentHashMap<>();

    public LevelChunk(int x, int z) {
        this(x, z, null);
    }

    public LevelChunk(int x, int z, Holder<Biome> biome) {
        this.x = x;
        this.z = z;
        this.biome = biome;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public int getLight(LightLayer layer, BlockPos pos) {
        return (layer == LightLayer.SKY ? skyLight : blockLight).getOrDefault(pos, 0);
    }

    public void setLight(LightLayer layer, BlockPos pos, int level) {
        (layer == LightLayer.SKY ? skyLight : blockLight).put(pos, level);
    }

    public int surface(int x, int z, int minY) {
        int top = minY;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            if (pos.getX() == x && pos.getZ() == z && !block.getValue().isAir()) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }
}
