/*
 * Stand-in of the game's level: its dimension, the overworld clock (the ticks the day cycle has
 * run) and the loaded chunks, each with the biome all of its positions answer and the light set in
 * it (kept where the level keeps its chunks: the client level's chunk cache); its dimension type,
 * biome seed, border, respawn point, clocks, weather and scoreboard. The script or a test loads
 * chunks and sets light and the clock; nothing advances it. It also holds the blocks placed in it
 * (air elsewhere), which the script or a test places. The build height is the overworld's, y -64
 * up to 320.
 */
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: a level. */
public abstract class Level implements LevelReader, EntityGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private volatile long overworldClockTime;

    protected Level(ResourceKey<Level> dimension) {
        this(dimension, new Holder.Reference<>(ResourceKey.create(Registries.DIMENSION_TYPE, dimension.identifier()), null),
                0, false);
    }

    protected Level(ResourceKey<Level> dimension, Holder<?> dimensionType, long biomeZoomSeed, boolean debug) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        biomeManager = new BiomeManager(biomeZoomSeed);
        this.debug = debug;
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
        addChunk(new LevelChunk(this, x, z, biome));
    }

    /** Keeps a loaded chunk where the level keeps its chunks. */
    protected abstract void addChunk(LevelChunk chunk);

    /** The loaded chunk at chunk coordinates, null where none is. */
    public abstract LevelChunk getChunk(int chunkX, int chunkZ);

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBiome();
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ) != null;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? 0 : chunk.getLight(layer, pos);
    }

    /** The first free y above the column's highest block that is not air, in a loaded chunk. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinY();
        if (!hasChunk(x >> 4, z >> 4)) return top;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            if (pos.getX() == x && pos.getZ() == z && !block.getValue().isAir()) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    // Replay: what a recording reads of a level.
    private final Holder<?> dimensionType;
    private final BiomeManager biomeManager;
    private final boolean debug;
    private final WorldBorder worldBorder = new WorldBorder();
    private final ClockManager clockManager = new ClockManager();
    private final Scoreboard scoreboard = new Scoreboard();
    public volatile LevelData.RespawnData respawnData = new LevelData.RespawnData(0, 64, 0, 0);
    public volatile float rainLevel, thunderLevel;

    public Holder<?> dimensionTypeRegistration() {
        return dimensionType;
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public boolean isDebug() {
        return debug;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    public boolean isRaining() {
        return rainLevel > 0.2f;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** Ticks the entity through tick (the game guards the tick against a failure there). */
    public <T extends Entity> void guardEntityTick(Consumer<T> tick, T entity) {
        tick.accept(entity);
    }

    // Visual render hooks: the other dimensions and the blocks placed.
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
