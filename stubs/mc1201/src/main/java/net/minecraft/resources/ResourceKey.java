/*
 * Stand-in of the game's registry key: the location of a registry entry.
 */
package net.minecraft.resources;

/** Stand-in: a registry key. */
public record ResourceKey<T>(ResourceLocation location) {
}
