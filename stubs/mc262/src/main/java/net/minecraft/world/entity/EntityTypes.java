/*
 * Stand-in of the game's entity type constants.
 */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

/** Stand-in: the entity types. */
public final class EntityTypes {
    public static final EntityType<Mob> ZOMBIE = EntityType.ZOMBIE;
    public static final EntityType<Marker> MARKER = new EntityType<>(Identifier.withDefaultNamespace("marker"));

    private EntityTypes() {
    }
}
