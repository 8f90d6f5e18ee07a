/*
 * Stand-in of the game's client level: its level data, chunk cache, entities and sea level, and
 * tickEntities, which hands each ticking entity to tickNonPassenger through the level's ticking list
 * (this.tickingEntities.forEach(...), the statement the replay entity hook and iteration find). The
 * no-argument level is the overworld the stand-in's script enters.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTickList;
import net.minecraft.world.level.storage.LevelData;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    private final ClientLevelData levelData;
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final List<Entity> entities = new ArrayList<>();
    private final EntityTickList tickingEntities = new EntityTickList();
    private final int seaLevel;

    public ClientLevel() {
        this(OVERWORLD, Holder.direct(ResourceKey.create(new Identifier("minecraft", "dimension_type"),
                OVERWORLD.identifier()), null), new ClientLevelData(false, false), 0, false, 63);
    }

    public ClientLevel(ResourceKey<Level> dimension, Holder<?> dimensionType, ClientLevelData levelData,
            long biomeZoomSeed, boolean debug, int seaLevel) {
        super(dimension, dimensionType, biomeZoomSeed, debug);
        this.levelData = levelData;
        this.seaLevel = seaLevel;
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

    public void tickNonPassenger(Entity entity) {
        entity.tick();
    }

    /** Stand-in: the client's level data. */
    public static class ClientLevelData implements LevelData {
        private final boolean hardcore;
        private final boolean isFlat;
        private long gameTime;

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
    }
}
