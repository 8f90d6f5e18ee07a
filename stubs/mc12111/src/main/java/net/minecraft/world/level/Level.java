/*
 * Stand-in of the game's level: its dimension and the loaded chunks, each with one biome.
 */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Stand-in: a level. */
public class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            Identifier.fromNamespaceAndPath("minecraft", "dimension"),
            Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<Long, Holder<Biome>> chunks = new HashMap<>();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Loads the chunk at chunk x, z, all of it the biome. */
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
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }
}
