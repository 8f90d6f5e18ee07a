/*
 * Registers the Forge screen render listener by reflection. Forge has no recurring HUD event, so
 * only the screen post pass is taken, wrapped by the shared listener set. On 1.21.4 (legacyBus)
 * it goes on the global MinecraftForge.EVENT_BUS with an explicit event class, and its unregister
 * step is queued before the add; later Forge releases give each event its own static BUS, whose
 * addListener returns the listener token that the queued removeListener step takes back.
 */
package neutron.adapter.common.loader.neoforge;

import java.util.function.Consumer;

import neutron.spi.SessionEvents;

/** Resolves Forge event paths inside the neutral hook lifecycle. */
final class ForgeScreenEvents {
    private static final String EVENTBUS = "net.minecraftforge.eventbus.api.";

    static void install(
            RenderEventHooks.RenderApi api,
            ListenerSet set,
            SessionEvents events,
            RenderEventHooks.ScreenRoute screen,
            boolean legacyBus
    ) throws ReflectiveOperationException {
        var type = api.type("net.minecraftforge.client.event.ScreenEvent$Render$Post");
        Consumer<Object> fn = set.listener("screen", api.screen(type, events, screen));
        if (legacyBus) {
            var listener = api.type(EVENTBUS + "IEventBus");
            var priority = api.type(EVENTBUS + "EventPriority");
            var bus = api.type("net.minecraftforge.common.MinecraftForge")
                    .getField("EVENT_BUS")
                    .get(null);
            // The event class is passed explicitly: the bus cannot infer it from a plain Consumer.
            var add = listener.getMethod("addListener", priority, boolean.class, Class.class,
                    Consumer.class);
            var remove = listener.getMethod("unregister", Object.class);
            set.onRemove(() -> remove.invoke(bus, fn));
            add.invoke(bus, priority.getField("NORMAL").get(null), false, type, fn);
        } else {
            var listener = api.type(EVENTBUS + "bus.EventBus");
            var bus = type.getField("BUS").get(null);
            var add = listener.getMethod("addListener", Consumer.class);
            var remove = listener.getMethod("removeListener",
                    api.type(EVENTBUS + "listener.EventListener"));
            Object token = add.invoke(bus, fn);
            set.onRemove(() -> remove.invoke(bus, token));
        }
    }
}
