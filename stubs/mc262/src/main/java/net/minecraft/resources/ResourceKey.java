/*
 * Stand-in of the game's registry key: the registry's identifier and the entry's.
 */
package net.minecraft.resources;

/** Stand-in: the key of a registry entry. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) {
        return new ResourceKey<>(registry, identifier);
    }
}
