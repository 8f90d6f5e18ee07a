/*
 * Stand-in of the game's server-side entity tracker: the entity it tracks and how often.
 */
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** Stand-in: an entity tracker. */
public final class ServerEntity {
    private final Entity entity;
    private final int updateInterval;

    public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta, Synchronizer synchronizer) {
        this.entity = entity;
        this.updateInterval = updateInterval;
    }

    public Entity entity() {
        return entity;
    }

    /** Stand-in: where a tracker sends its packets. */
    public interface Synchronizer {
    }
}
