/*
 * Stand-in of the game's registry implementation: a map from value to identifier in insertion
 * order.
 */
package net.minecraft.core;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

/** Stand-in: a registry held in memory. */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<T, Identifier> keys = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<T> values = new CopyOnWriteArrayList<>();

    public void register(Identifier id, T value) {
        if (keys.putIfAbsent(value, id) == null) values.add(value);
    }

    @Override
    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }
}
