/*
 * Stand-in of the game's registry entry holder: a value with the key it is registered under.
 */
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Stand-in: a held registry entry. */
public interface Holder<T> {
    Optional<ResourceKey<T>> unwrapKey();

    T value();

    static <T> Holder<T> direct(ResourceKey<T> key, T value) {
        return new Reference<>(key, value);
    }

    /** A value held under its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
