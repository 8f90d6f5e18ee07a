/*
 * Stand-in of a Forge event's own bus: the listeners added, each called with every event posted,
 * until removed.
 */
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.listener.EventListener;

/** Stand-in: an event's bus. */
public final class EventBus<T> {
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    private record Listener<T>(Consumer<T> consumer) implements EventListener { }

    public EventListener addListener(Consumer<T> consumer) {
        Listener<T> added = new Listener<>(consumer);
        listeners.add(added);
        return added;
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void post(T event) {
        for (Listener<T> added : listeners) added.consumer.accept(event);
    }
}
