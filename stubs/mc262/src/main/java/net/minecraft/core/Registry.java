/*
 * Stand-in of the game's registry: values in order, each under an identifier.
 */
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: a registry. */
public interface Registry<T> extends Iterable<T> {
    /** The identifier of value, or null when it is not registered. */
    Identifier getKey(T value);

    /** The value registered under key, or null. */
    T getValue(ResourceKey<T> key);
}
