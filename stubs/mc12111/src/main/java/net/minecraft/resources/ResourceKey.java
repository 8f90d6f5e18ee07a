/*
 * Stand-in of the game's resource key: the registry's id and the id of the entry in it.
 */
package net.minecraft.resources;

/** Stand-in: a registry key. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
}
