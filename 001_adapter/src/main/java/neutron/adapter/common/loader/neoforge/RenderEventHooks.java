/*
 * Splits the hud and screen render passes between the vanilla hook installer and the loader event
 * bus, under one install and restore lifecycle. Install runs the vanilla installer first, refuses
 * a pass that both sides claim, then registers bus listeners reflectively through the NeoForge or
 * Forge helper, collecting every undo step in one listener set that restore, or a failed install,
 * closes. A non-waiting lock rejects overlapping or nested lifecycle calls.
 */
package neutron.adapter.common.loader.neoforge;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

/** Installs only active supported render passes through loader buses. */
public final class RenderEventHooks implements HookInstaller {
    /** Receives NeoForge's HUD post event. */
    @FunctionalInterface
    public interface Hud {
        /**
         * The ticks value is the delta tracker read by the NeoForge helper, not a float.
         */
        void render(SessionEvents events, Object graphics, Object ticks) throws Exception;
    }

    /** Receives screens only after the typed routing boundary. */
    @FunctionalInterface
    public interface Screen {
        void render(
                SessionEvents events,
                Object screen,
                Object graphics,
                int mouseX,
                int mouseY,
                float partialTick
        ) throws Exception;
    }

    /**
     * Drawing is gated by owns: draw runs only for a screen that owns accepts, and both parts are
     * required non-null.
     */
    public record ScreenRoute(Predicate<Object> owns, Screen draw) {
        public ScreenRoute {
            Objects.requireNonNull(owns);
            Objects.requireNonNull(draw);
        }
    }

    private static final Set<String> RELEASES = Set.of(
            "1.21.4", "1.21.11", "26.1", "26.1.1", "26.1.2", "26.2",
            "26.3", "26.4");

    private final Host host;
    private final HookInstaller vanilla;
    private final Hud hud;
    private final ScreenRoute screen;
    private final boolean neo;
    private final ReentrantLock lifecycle = new ReentrantLock();
    /**
     * Non-null from the start of an install until a restore or a successful rollback closes it; a
     * non-null value blocks another install.
     */
    private volatile ListenerSet listeners;
    /**
     * Set only after the listener set is activated, so active reports false while registration is
     * still under way.
     */
    private volatile boolean installed;

    public static RenderEventHooks withGeneratedScreen(
            Host host,
            NameResolver names,
            List<HookSpec> specs
    ) {
        // Works on a copy, so removing or replacing the hud spec never changes the caller's list.
        var vanillaSpecs = new ArrayList<>(specs);
        var hudSpec = specs.stream().filter(spec -> "hud".equals(spec.id())).findFirst().orElseThrow();
        Hud hud = null;
        // On NeoForge the hud pass moves to the bus: its spec leaves the vanilla list and bus
        // events reach its observer as a two-element array of graphics and ticks.
        if ("neoforge".equals(host.loader())) {
            vanillaSpecs.remove(hudSpec);
            hud = (events, graphics, ticks) ->
                    hudSpec.observer().accept(events, new Object[]{graphics, ticks});
        } else {
            // Elsewhere the hud spec stays with the vanilla installer, replaced in place by a copy
            // that keeps id, method symbol, inputs and observer but uses the NORMAL_RETURNS site
            // and the fixed values shown.
            vanillaSpecs.set(
                    vanillaSpecs.indexOf(hudSpec),
                    new HookSpec(
                            hudSpec.id(),
                            hudSpec.methodSymbol(),
                            HookSpec.Site.NORMAL_RETURNS,
                            2,
                            hudSpec.inputs(),
                            false,
                            hudSpec.observer()));
        }

        return new RenderEventHooks(
                host,
                new ModernHookInstaller(host, names, vanillaSpecs),
                hud,
                null);
    }

    public RenderEventHooks(
            Host host,
            HookInstaller vanilla,
            Hud hud,
            ScreenRoute screen
    ) {
        this.host = Objects.requireNonNull(host);
        this.vanilla = Objects.requireNonNull(vanilla);
        neo = "neoforge".equals(host.loader());
        // Reads as (not NeoForge and not Forge) or unsupported release, so any other loader fails,
        // and so does NeoForge on a release outside the set.
        if (!neo && !"forge".equals(host.loader()) || !RELEASES.contains(host.releaseId())) {
            throw new IllegalArgumentException(
                    "Unsupported loader/release "
                            + host.loader()
                            + "/"
                            + host.releaseId());
        }
        // Only NeoForge can take a bus HUD handler; Forge callers must pass a null hud.
        if (!neo && hud != null) {
            throw new IllegalArgumentException("Forge has no recurring HUD post event");
        }
        this.hud = hud;
        this.screen = screen;
    }

    @Override
    public boolean active(String id) {
        return installed && (busPass(id) || vanilla.active(id));
    }

    @Override
    public String unavailableReason(String id) {
        if (active(id)) return null;
        if (!installed) return "render hooks are not installed";
        if (!neo && "hud".equals(id)) {
            return "Forge has no recurring HUD event; " + vanilla.unavailableReason(id);
        }
        return vanilla.unavailableReason(id);
    }

    private boolean busPass(String id) {
        return hud != null && "hud".equals(id)
                || screen != null && "screen".equals(id);
    }

    private void lock() {
        // The held-by-current-thread test stops ReentrantLock from letting a nested install or
        // restore on the same thread proceed, while another thread's hold makes tryLock fail; a
        // rejected call throws before its try block, so it never reaches unlock.
        if (!lifecycle.isHeldByCurrentThread() && lifecycle.tryLock()) return;
        throw new IllegalStateException("render hook lifecycle change in progress");
    }

    @Override
    public void install(SessionEvents events) throws Exception {
        Objects.requireNonNull(events);
        lock();
        try {
            if (listeners != null) {
                throw new IllegalStateException("restore previous installation first");
            }
            var set = new ListenerSet(host::log);
            listeners = set;
            try {
                // Queued before vanilla.install so a vanilla install that fails partway is still
                // restored during rollback.
                set.onRemove(vanilla::restore);
                vanilla.install(events);
                // A pass the loader bus handles must not also be active in vanilla, or it would be
                // served twice.
                if (hud != null && vanilla.active("hud")
                        || screen != null && vanilla.active("screen")) {
                    throw new IllegalStateException(
                            "both vanilla and loader own the same render pass");
                }
                if (hud != null || screen != null) {
                    var loader = host.clientClass().getClassLoader();
                    var graphicsName = host.releaseId().startsWith("26.")
                            ? "GuiGraphicsExtractor"
                            : "GuiGraphics";
                    var api = new RenderApi(
                            loader,
                            load(loader, "net.minecraft.client.gui." + graphicsName));
                    if (neo) {
                        // The final flag is true only on 26.4, where the HUD delta tracker is read
                        // from the graphics object.
                        NeoForgeRenderEvents.install(
                                api,
                                set,
                                events,
                                hud,
                                screen,
                                "26.4".equals(host.releaseId()));
                    } else {
                        // The Forge helper gets only the screen route, with a flag that is true
                        // only on 1.21.4.
                        ForgeScreenEvents.install(
                                api,
                                set,
                                events,
                                screen,
                                "1.21.4".equals(host.releaseId()));
                    }
                }
                set.activate();
                installed = true;
            } catch (Exception | Error failure) {
                try {
                    set.close();
                    // Cleared only when close succeeds; if close throws, listeners stays set, so
                    // the next install is refused and a restore can retry the close.
                    listeners = null;
                } catch (Exception | Error rollback) {
                    // Throwable.addSuppressed rejects self-suppression, so the same throwable
                    // coming back from close is not attached to itself.
                    if (rollback != failure) failure.addSuppressed(rollback);
                }
                throw failure;
            }
        } finally {
            lifecycle.unlock();
        }
    }

    @Override
    public void restore() throws Exception {
        lock();
        try {
            if (listeners == null) return;
            if (Thread.holdsLock(listeners)) {
                throw new IllegalStateException("restore outside a render callback");
            }
            // Cleared before closing so active turns false during teardown; if close throws,
            // installed stays false but listeners remains set for a retry.
            installed = false;
            listeners.close();
            listeners = null;
        } finally {
            lifecycle.unlock();
        }
    }

    static Class<?> load(ClassLoader loader, String name) throws ClassNotFoundException {
        // Initialization is false, so loading a class here never runs its static initializers.
        return Class.forName(name, false, loader);
    }

    record RenderApi(ClassLoader loader, Class<?> graphics) {
        Class<?> type(String name) throws ClassNotFoundException {
            return load(loader, name);
        }

        MethodHandle getter(Class<?> owner, String name, Class<?> result)
                throws ReflectiveOperationException {
            var method = MethodHandles.publicLookup().findVirtual(
                    owner, name, MethodType.methodType(result));
            // The adapted type takes the receiver as Object and returns Object, or the primitive
            // itself for int and float getters, matching the casts callers use with invokeExact;
            // getMouseX becomes (Object)int.
            return method.asType(MethodType.methodType(
                    result.isPrimitive() ? result : Object.class, Object.class));
        }

        ListenerSet.Dispatch screen(
                Class<?> post,
                SessionEvents events,
                ScreenRoute route
        ) throws ReflectiveOperationException {
            // All handles are resolved once per install, so a missing getter fails install rather
            // than a render event.
            var getScreen = getter(post, "getScreen", type("net.minecraft.client.gui.screens.Screen"));
            var getGraphics = getter(post, "getGuiGraphics", graphics);
            var getX = getter(post, "getMouseX", int.class);
            var getY = getter(post, "getMouseY", int.class);
            var getTick = getter(post, "getPartialTick", float.class);
            return event -> {
                Object screenValue = getScreen.invokeExact(event);
                if (route.owns.test(screenValue)) {
                    route.draw.render(
                            events,
                            screenValue,
                            getGraphics.invokeExact(event),
                            (int) getX.invokeExact(event),
                            (int) getY.invokeExact(event),
                            (float) getTick.invokeExact(event));
                }
            };
        }
    }
}
