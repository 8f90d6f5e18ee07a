/*
 * Stand-in of the game's registry implementation: values in insertion order, each with the holder
 * it was registered under; the key and tags of a registry a server sends.
 */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: a registry held in memory. */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<T, Holder.Reference<T>> holders = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<T> values = new CopyOnWriteArrayList<>();

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        if (holders.putIfAbsent(value, holder) == null) values.add(value);
        return holders.get(value);
    }

    /** The holder value was registered under. */
    public Holder<T> wrapAsHolder(T value) {
        return holders.get(value);
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public T getValue(ResourceKey<T> key) {
        return values.stream().filter(value -> holders.get(value).key().equals(key)).findFirst().orElse(null);
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }

    // Replay: a registry a server sends, by its key, with its tags.
    private final ResourceKey<?> key;
    public final Map<Identifier, List<Identifier>> tags = new ConcurrentHashMap<>();

    public MappedRegistry() {
        this(null);
    }

    public MappedRegistry(ResourceKey<?> key) {
        this.key = key;
    }

    public ResourceKey<?> key() {
        return key;
    }
}
