/*
 * Stand-in of the game's hit on an entity: the entity and the point on it.
 */
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** Stand-in: an entity hit. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
