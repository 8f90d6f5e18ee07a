/*
 * Stand-in of the game's tag key: the registry a tag groups values of and the tag's id.
 */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: a tag of a registry's values. */
public record TagKey<T>(ResourceKey<?> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<?> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
