/*
 * Stand-in of the game's entity type: known by its id. 26.1 keeps the type constants here (ZOMBIE,
 * MARKER), later releases in EntityTypes (MARKER is null here on them).
 */
package net.minecraft.world.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Stand-in: a type of entity. */
public record EntityType<T extends Entity>(Identifier id) {
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(Identifier.withDefaultNamespace("zombie"));
    public static final EntityType<Marker> MARKER = Minecraft.RELEASE.equals("26.1")
            ? new EntityType<>(Identifier.withDefaultNamespace("marker")) : null;
}
