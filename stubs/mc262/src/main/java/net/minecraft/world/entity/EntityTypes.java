/*
 * Stand-in of the game's entity type constants.
 */
package net.minecraft.world.entity;

/** Stand-in: the entity types. */
public final class EntityTypes {
    public static final EntityType<Mob> ZOMBIE = EntityType.ZOMBIE;

    private EntityTypes() {
    }
}
