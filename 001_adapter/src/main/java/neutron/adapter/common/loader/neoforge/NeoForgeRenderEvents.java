/*
 * Registers NeoForge render listeners on the global event bus by reflection. It looks up the bus
 * and its add and unregister methods, then adds a HUD post listener and a screen post listener,
 * each only when its handler is non-null. Each listener is wrapped by the shared listener set, and
 * its unregister step is queued in that set before the listener is added.
 */
package neutron.adapter.common.loader.neoforge;

import java.util.function.Consumer;

import neutron.spi.SessionEvents;

/** Resolves NeoForge event paths inside the neutral hook lifecycle. */
final class NeoForgeRenderEvents {
    private static final String EVENT = "net.neoforged.neoforge.client.event.";

    static void install(
            RenderEventHooks.RenderApi api,
            ListenerSet set,
            SessionEvents events,
            RenderEventHooks.Hud hud,
            RenderEventHooks.ScreenRoute screen,
            boolean extractorInputs
    ) throws ReflectiveOperationException {
        var listener = api.type("net.neoforged.bus.api.IEventBus");
        var bus = api.type("net.neoforged.neoforge.common.NeoForge")
                .getField("EVENT_BUS")
                .get(null);
        var add = listener.getMethod("addListener", Class.class, Consumer.class);
        var remove = listener.getMethod("unregister", Object.class);

        if (hud != null) {
            var type = api.type(EVENT + "RenderGuiEvent$Post");
            var graphics = api.getter(type, "getGuiGraphics", api.graphics());
            // On 26.4 the delta tracker comes from the graphics object's deltaTracker, otherwise
            // from the event's getPartialTick; the call below passes the matching receiver.
            var ticks = api.getter(extractorInputs ? api.graphics() : type,
                    extractorInputs ? "deltaTracker" : "getPartialTick", api.type("net.minecraft.client.DeltaTracker"));
            Consumer<Object> fn = set.listener("hud", event -> {
                Object output = graphics.invokeExact(event);
                hud.render(events, output, ticks.invokeExact(extractorInputs ? output : event));
            });
            // Queuing the removal before the add means any listener that reaches the bus already
            // has its unregister step in the set.
            set.onRemove(() -> remove.invoke(bus, fn));
            add.invoke(bus, type, fn);
        }

        if (screen != null) {
            var type = api.type(EVENT + "ScreenEvent$Render$Post");
            Consumer<Object> fn = set.listener("screen", api.screen(type, events, screen));
            set.onRemove(() -> remove.invoke(bus, fn));
            add.invoke(bus, type, fn);
        }
    }
}
