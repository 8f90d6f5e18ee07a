/*
 * Stand-in of the game's server-side entity tracker: the entity it tracks and how often (26.3 gives
 * the interval as an UpdateInterval).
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

    public ServerEntity(ServerLevel level, Entity entity, UpdateInterval interval, boolean trackDelta,
            Synchronizer synchronizer) {
        this(level, entity, interval.ticks(), trackDelta, synchronizer);
    }

    /** Stand-in: how often a tracker sends its entity's changes (26.3). */
    public record UpdateInterval(int ticks) {
        public static UpdateInterval oncePerTick(int ticks) {
            return new UpdateInterval(ticks);
        }
    }

    public Entity entity() {
        return entity;
    }

    /** Stand-in: where a tracker sends its packets. */
    public interface Synchronizer {
    }
}
