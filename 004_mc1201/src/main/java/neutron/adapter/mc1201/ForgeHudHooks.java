/*
 * The native hook installer of 1.20.1 under Forge and NeoForge, whose Gui subclass draws the HUD
 * in its own render method, so the vanilla HUD method the "hud" spec names is never reached
 * there. Every other spec goes to the bytecode installer; the "hud" spec's observer is fed from the
 * loader bus's post-HUD render event instead, with the event's graphics and partial tick as its
 * two values. install installs the bytecode hooks, then registers that listener (undoing the
 * bytecode hooks when registration fails); restore unregisters it and restores the bytecode hooks.
 * "hud" is active while the listener is registered. A listener that throws is logged once and
 * delivers nothing more.
 */
package neutron.adapter.mc1201;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

/** Bytecode hooks, with the HUD pass taken from the Forge bus. */
final class ForgeHudHooks implements HookInstaller {
    private static final String BUS = "net.minecraftforge.eventbus.api.";

    /** The listener on the bus and how to take it off again. */
    private record Registration(Object bus, Method unregister, Consumer<Object> listener) {}

    private final Host host;
    private final HookSpec hud;
    private final HookInstaller vanilla;
    /** Set from a successful install until restore. */
    private volatile Registration registration;

    ForgeHudHooks(Host host, NameResolver names, List<HookSpec> specs) {
        this.host = host;
        hud = specs.stream().filter(spec -> "hud".equals(spec.id())).findFirst().orElseThrow();
        var rest = new ArrayList<>(specs);
        rest.remove(hud);
        vanilla = new ModernHookInstaller(host, names, rest);
    }

    @Override
    public void install(SessionEvents events) throws Exception {
        if (registration != null) throw new IllegalStateException("restore previous installation first");
        vanilla.install(events);
        try {
            registration = register(events);
        } catch (Exception | Error failure) {
            try {
                vanilla.restore();
            } catch (Exception cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    /** Adds the HUD listener to the Forge event bus, at normal priority, for uncancelled events. */
    private Registration register(SessionEvents events) throws ReflectiveOperationException {
        var loader = host.clientClass().getClassLoader();
        var busType = Class.forName(BUS + "IEventBus", false, loader);
        var priority = Class.forName(BUS + "EventPriority", false, loader);
        var post = Class.forName("net.minecraftforge.client.event.RenderGuiEvent$Post", false, loader);
        Object bus = Class.forName("net.minecraftforge.common.MinecraftForge", false, loader)
                .getField("EVENT_BUS").get(null);
        Method graphics = post.getMethod("getGuiGraphics");
        Method partialTick = post.getMethod("getPartialTick");
        Consumer<Object> listener = new Consumer<>() {
            private boolean failed;

            @Override
            public void accept(Object event) {
                if (failed) return;
                try {
                    hud.observer().accept(events, new Object[] {graphics.invoke(event), partialTick.invoke(event)});
                } catch (Exception | LinkageError failure) {
                    failed = true;
                    host.log("The 1.20.1 Forge HUD listener failed and was stopped", failure);
                }
            }
        };
        busType.getMethod("addListener", priority, boolean.class, Class.class, Consumer.class)
                .invoke(bus, priority.getField("NORMAL").get(null), false, post, listener);
        return new Registration(bus, busType.getMethod("unregister", Object.class), listener);
    }

    @Override
    public boolean active(String id) {
        return "hud".equals(id) ? registration != null : vanilla.active(id);
    }

    @Override
    public String unavailableReason(String id) {
        if (active(id)) return null;
        return "hud".equals(id) ? "the Forge HUD listener is not registered" : vanilla.unavailableReason(id);
    }

    @Override
    public void restore() throws Exception {
        var current = registration;
        registration = null;
        try {
            if (current != null) current.unregister().invoke(current.bus(), current.listener());
        } finally {
            vanilla.restore();
        }
    }
}
