/*
 * Stand-in of NeoForge's event bus: listeners added for an event class, each called with every
 * posted event of that class, until unregistered.
 */
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Stand-in: NeoForge's event bus. */
public interface IEventBus {
    <T> void addListener(Class<T> eventType, Consumer<T> listener);

    void unregister(Object listener);

    /** Calls the listeners of the event's class with it. */
    void post(Object event);
}
