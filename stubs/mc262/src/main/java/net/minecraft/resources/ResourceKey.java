/*
 * Stand-in of the game's registry key: the identifier of an entry and of the registry it is in.
 */
package net.minecraft.resources;

/** Stand-in: a key of a registry entry. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, Identifier location) {
        return new ResourceKey<>(registry.identifier(), location);
    }

    public static <T> ResourceKey<T> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }
}
