/*
 * Stand-in of the game's resource key: an identifier within a registry.
 */
package net.minecraft.resources;

/** Stand-in: a key of a registry entry. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
}
