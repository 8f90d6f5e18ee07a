/*
 * Stand-in of the game's entity type: known by its id.
 */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

/** Stand-in: a type of entity. */
public record EntityType<T extends Entity>(Identifier id) {
}
