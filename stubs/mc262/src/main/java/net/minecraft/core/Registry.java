/*
 * Stand-in of a game registry: its key, its entries by identifier in registration order, and its
 * tags (lists of entry identifiers).
 */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: a registry. */
public final class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    public final Map<Identifier, T> entries = new LinkedHashMap<>();
    public final Map<Identifier, List<Identifier>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }
}
