/*
 * Stand-in of the game's client level: a level in the overworld unless another dimension is named.
 * For world and entities: its chunk cache and the entities in it, in the order they were added
 * (players among them); a removed entity leaves it.
 */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    // World and entities: the chunk cache and the entities.
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entity.discard();
        entities.remove(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public List<AbstractClientPlayer> players() {
        return entities.stream().filter(AbstractClientPlayer.class::isInstance)
                .map(AbstractClientPlayer.class::cast).toList();
    }
}
