/*
 * Stand-in of the game's client level: a level in the overworld unless another dimension is named;
 * its level data, chunk cache (where its chunks are kept), entities and sea level, and
 * tickEntities, which hands each ticking entity to tickNonPassenger (which counts the tick and
 * ticks it) through the level's ticking list (this.tickingEntities.forEach(...), the statement the
 * replay entity hook and iteration find), with the tick rate manager the 26.1 replay's own walk
 * asks; the height of the horizon and the precipitation its
 * biomes have; and the players among its entities. For world and entities: removal, after which
 * an entity is no longer rendered.
 */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.TickRateManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTickList;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
        levelData = new ClientLevelData(false, false);
        seaLevel = 63;
    }

    // Replay: a level as a join makes it, and what a recording reads of it.
    private final ClientLevelData levelData;
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final EntityTickList tickingEntities = new EntityTickList();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final int seaLevel;

    public ClientLevel(ResourceKey<Level> dimension, Holder<?> dimensionType, ClientLevelData levelData,
            long biomeZoomSeed, boolean debug, int seaLevel) {
        super(dimension, dimensionType, biomeZoomSeed, debug);
        this.levelData = levelData;
        this.seaLevel = seaLevel;
    }

    /** Declared here too, where the code names it. */
    @Override
    public Scoreboard getScoreboard() {
        return super.getScoreboard();
    }

    public ClientLevelData getLevelData() {
        return levelData;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
        tickingEntities.add(entity);
    }

    public void tickEntities() {
        this.tickingEntities.forEach(this::tickNonPassenger);
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public void tickNonPassenger(Entity entity) {
        entity.tickCount++;
        entity.tick();
    }

    /** Stand-in: the client's level data. */
    public static class ClientLevelData implements LevelData {
        private final boolean hardcore;
        private final boolean isFlat;
        private volatile long gameTime;
        private volatile double horizonHeight = 63.0;

        public ClientLevelData(boolean hardcore, boolean isFlat) {
            this.hardcore = hardcore;
            this.isFlat = isFlat;
        }

        public boolean isHardcore() {
            return hardcore;
        }

        public long getGameTime() {
            return gameTime;
        }

        public void setGameTime(long gameTime) {
            this.gameTime = gameTime;
        }

        public double getHorizonHeight(LevelHeightAccessor level) {
            return horizonHeight;
        }

        public void setHorizonHeight(double horizonHeight) {
            this.horizonHeight = horizonHeight;
        }
    }

    // Visual render hooks: the precipitation at a position.
    /** The precipitation of the biome at pos; none where no chunk is loaded. */
    public Biome.Precipitation getPrecipitationAt(BlockPos pos) {
        Holder<Biome> biome = getBiome(pos);
        return biome == null ? Biome.Precipitation.NONE : biome.value().getPrecipitationAt(pos);
    }

    // World and entities, cosmetics, emotes and badges: the chunks, removal and the players (the
    // local player once it enters, others as they are added).
    @Override
    protected void addChunk(LevelChunk chunk) {
        chunkSource.replaceWithPacketData(chunk);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    public void removeEntity(Entity entity) {
        entity.discard();
        entities.remove(entity);
        tickingEntities.remove(entity);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return entities.stream().filter(AbstractClientPlayer.class::isInstance)
                .map(AbstractClientPlayer.class::cast).toList();
    }

    public void addPlayer(AbstractClientPlayer player) {
        addEntity(player);
    }
}
