/*
 * Stand-in of the game's entity type: known by its id. 26.1 keeps the type constants here (ZOMBIE),
 * later releases in EntityTypes.
 */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

/** Stand-in: a type of entity. */
public record EntityType<T extends Entity>(Identifier id) {
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(Identifier.withDefaultNamespace("zombie"));
}
