/*
 * Stand-in of NeoForge's holder of the game's event bus: a list of listeners with their event
 * classes.
 */
package net.neoforged.neoforge.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.IEventBus;

/** Stand-in: the NeoForge event bus. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = new Bus();

    private NeoForge() {
    }

    private record Listener(Class<?> type, Consumer<Object> listener) { }

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> void addListener(Class<T> eventType, Consumer<T> listener) {
            listeners.add(new Listener(eventType, (Consumer<Object>) listener));
        }

        @Override
        public void unregister(Object listener) {
            listeners.removeIf(added -> added.listener == listener);
        }

        /**
         * Any object can be posted here and nothing is returned, unlike NeoForge's bus, which
         * takes only Event subclasses and returns the posted event.
         */
        @Override
        public void post(Object event) {
            for (Listener added : listeners) {
                if (added.type.isInstance(event)) added.listener.accept(event);
            }
        }
    }
}
