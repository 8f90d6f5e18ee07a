/*
 * Stand-in of the game's registry: values registered under resource locations, and the location a
 * value was registered under.
 */
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: a registry. */
public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new ConcurrentHashMap<>();

    /** Registers value under id and returns it. */
    public T register(ResourceLocation id, T value) {
        keys.put(value, id);
        return value;
    }

    /** The location value was registered under, or null. */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
