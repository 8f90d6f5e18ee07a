/*
 * Registers observational listeners on the Fabric API's client HUD and screen events, using
 * reflection against the game's class loader and picking callback shapes from a fixed set of
 * release strings. The constructor must run on the client thread and records that thread. Every
 * later call checks the thread, and every call except handles and close also requires the session
 * to be open. installHud and installScreens each register at most once. They tag their listeners
 * with a per-kind token, and close clears both tokens through the relay. handles and
 * vanillaFallbacks report which hook ids Fabric now delivers.
 */
package neutron.adapter.common.loader.fabric;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.ExtractionInputs;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.ClientThread;
import neutron.spi.NameResolver;

/** Owns each observational Fabric callback client lifetime. */
@SuppressWarnings({"N", "ProhibitedExceptionCaught"})
public final class FabricClientEvents implements AutoCloseable {

    // Ends with a dot so that simple names such as "HudRenderCallback" or "hud.HudElementRegistry"
    // can be appended directly.
    private static final String RENDER = "net.fabricmc.fabric.api.client.rendering.v1.";
    private static final String SCREENS = "net.fabricmc.fabric.api.client.screen.v1.ScreenEvents";
    // CLIENT and ID are slash-separated internal names, the form that members.bind and
    // members.type take inside symbols. They are not binary names for Class.forName.
    private static final String CLIENT = "net/minecraft/client/";
    private static final String ID = "net/minecraft/resources/Identifier";

    private final String release;
    private final ClassLoader game;
    private final MemberBindings members;
    private final FabricRelay relay;
    private final Thread clientThread;
    // Identity tokens passed with every listener of one kind, so a single relay.clear call drops
    // exactly that kind.
    private final Object hudToken = new Object();
    private final Object screenToken = new Object();

    // Set only after an install completes. A repeated install then returns early, and handles
    // reports the kind only while the flag is set and the session is open.
    private boolean hud;
    private boolean screens;
    private boolean closed;

    public FabricClientEvents(
            String release, Class<?> client, NameResolver names, ClientThread thread)
            throws IOException, ReflectiveOperationException {
        // Checked first so that the thread captured below is the client thread; every later
        // checkThread compares against it.
        if (!thread.isCurrent()) {
            throw new IllegalStateException("Open Fabric events on the client thread");
        }
        // Any other release, for example "1.21", fails here. legacyHud, extracted and the "26.4"
        // comparisons below assume one of these values.
        if (!Set.of("1.20.1", "1.21.4", "1.21.11", "26.1", "26.1.1", "26.1.2", "26.2",
                        "26.3", "26.4")
                .contains(release)) {
            throw new IllegalArgumentException("Unsupported Fabric API release " + release);
        }
        this.release = release;
        game = client.getClassLoader();
        members = new MemberBindings(release, game, names);
        relay = new FabricRelay(game);
        clientThread = Thread.currentThread();
    }

    /** Whether this release exposes its supported Fabric HUD callback. */
    public boolean hudApiPresent() {
        // For example, "1.21.4" probes HudRenderCallback and "26.1" probes hud.HudElementRegistry.
        return present(RENDER + (legacyHud() ? "HudRenderCallback" : "hud.HudElementRegistry"));
    }

    /** Whether this release exposes its supported after-screen callback. */
    public boolean screenApiPresent() {
        return present(SCREENS);
    }

    // Only ClassNotFoundException counts as absent; any other failure from loading the class
    // propagates.
    private boolean present(String name) {
        checkOpen();
        try {
            api(name);
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }

    /** Hooks overlay drawing during each frame's HUD pass. */
    public void installHud(Hud callback) throws ReflectiveOperationException {
        installHud(this::hudIdentifier, callback);
    }

    private Object hudIdentifier() {
        // The symbol names the static Identifier factory in the owner#name(descriptor) form that
        // MemberBindings resolves. It is invoked with namespace "neutron" and path "hud".
        String symbol = ID + "#fromNamespaceAndPath(Ljava/lang/String;Ljava/lang/String;)"
                + "L" + ID + ";";
        MethodHandle factory = members.bind(symbol, MemberBindings.Kind.STATIC);
        try {
            return factory.invoke("neutron", "hud");
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(symbol, failure);
        }
    }

    /** Hooks overlays through a release-specific identifier source. */
    public void installHud(Supplier<?> identifier, Hud callback)
            throws ReflectiveOperationException {
        checkOpen();
        Objects.requireNonNull(callback);
        // A second call returns here and ignores its new callback.
        if (hud) {
            return;
        }
        // On 26.4 the element callback receives only the graphics extractor, so the delta tracker
        // is read from it through the bound deltaTracker() accessor. On other releases tracker
        // stays null and is never called.
        boolean compact = release.equals("26.4");
        MethodHandle tracker = compact ? members.bind(
                CLIENT + "gui/GuiGraphicsExtractor#deltaTracker()L" + CLIENT + "DeltaTracker;",
                MemberBindings.Kind.VIRTUAL) : null;
        // args[0] is the graphics object. The second value is either the tracker read from args[0]
        // or args[1] exactly as delivered.
        Consumer<Object[]> sink = args -> callback.draw(args[0],
                compact ? MemberBindings.call(tracker, args[0]) : args[1]);
        // 1.20.1 delivers a float tick delta; later releases deliver a DeltaTracker type resolved
        // through members.
        Class<?> ticks = release.equals("1.20.1") ? float.class
                : members.type(CLIENT + "DeltaTracker");
        if (legacyHud()) {
            Class<?> api = api(RENDER + "HudRenderCallback");
            // sam rejects any interface whose only abstract method is not this void signature, so
            // a mismatch fails here before anything is registered.
            Method sam = sam(api, "onHudRender", graphics(), ticks);
            EventBus bus = new EventBus();
            bus.bind(bus.event(api, "EVENT"), sam, hudToken, sink);
        } else {
            Class<?> registry = api(RENDER + "hud.HudElementRegistry");
            Class<?> element = api(RENDER + "hud.HudElement");
            // The callback differs by release: 26.4 uses extractRenderState(graphics), other 26.x
            // releases use extractRenderState(graphics, tracker), and 1.21.11 uses
            // render(graphics, tracker).
            Method sam = compact ? sam(element, "extractRenderState", graphics())
                    : sam(element, extracted() ? "extractRenderState" : "render",
                            graphics(), ticks);
            Class<?> idType = members.type(ID);
            Method add = staticMethod(registry, "addLast", void.class, idType, element);
            // Registration goes through the static addLast call, not an Event. The supplier is
            // read only inside this registration step, and a null identifier throws
            // NullPointerException.
            relay.bind(registry, sam, hudToken, sink, proxy ->
                    FabricRelay.invoke(add, null, idType.cast(
                            Objects.requireNonNull(identifier.get())), proxy));
        }
        // Reached only when registration returned without throwing.
        hud = true;
    }

    /** Hooks screen drawing after each frame's screen pass. */
    public void installScreens(Supplier<?> currentScreen, Screen callback)
            throws ReflectiveOperationException {
        checkOpen();
        Objects.requireNonNull(callback);
        if (screens) {
            return;
        }
        Class<?> api = api(SCREENS);
        Class<?> screen = members.type(CLIENT + "gui/screens/Screen");
        // AFTER_INIT fires for each newly initialized screen; its args[1] is the Screen that
        // receives a per-screen render listener.
        Method init = sam(api(SCREENS + "$AfterInit"), "afterInit",
                members.type(CLIENT + "Minecraft"), screen, int.class, int.class);
        // This one name serves as both the static per-screen event getter on ScreenEvents and the
        // callback method: "afterExtract" on 26.x, otherwise "afterRender".
        String after = screenRoute();
        // On 26.4 the render callback gets only the screen and graphics. Mouse x, mouse y and
        // ticks are then read from the graphics object, args[1], through ExtractionInputs.
        ExtractionInputs inputs = release.equals("26.4") ? new ExtractionInputs(members) : null;
        Class<?> callbackType = api(SCREENS + (extracted() ? "$AfterExtract" : "$AfterRender"));
        Method render = inputs != null
                ? sam(callbackType, after, screen, graphics())
                : sam(callbackType, after, screen, graphics(), int.class, int.class, float.class);
        EventBus bus = new EventBus();
        Method perScreen = staticMethod(api, after, bus.type, screen);
        Consumer<Object[]> draw = inputs != null
                ? args -> callback.draw(args[0], args[1], inputs.x(args[1]),
                        inputs.y(args[1]), inputs.ticks(args[1]))
                : args -> callback.draw(args[0], args[1], (Integer) args[2],
                        (Integer) args[3], (Float) args[4]);
        // Fetches the given screen's own event and registers the draw listener on it under
        // screenToken.
        Consumer<Object> bind = openScreen -> {
            Object event = FabricRelay.invoke(perScreen, null, openScreen);
            bus.bind(event, render, screenToken, draw);
        };
        try {
            // AFTER_INIT is registered first so that screens opened later get hooked. The screen
            // already open is not reported by AFTER_INIT, so it is bound directly below.
            bus.bind(bus.event(api, "AFTER_INIT"), init, screenToken, args -> bind.accept(args[1]));
            Object open = currentScreen.get();
            // Checked again because the supplier could have closed this session while it ran.
            checkOpen();
            if (open != null) {
                bind.accept(open);
            }
            screens = true;
        } catch (RuntimeException | Error failure) {
            relay.clear(screenToken);
            throw failure;
        }
    }

    /** Drops the hook specs whose event Fabric already delivers. */
    public List<HookSpec> vanillaFallbacks(List<HookSpec> candidates) {
        checkOpen();
        // For example, after installHud a spec with id "hud" is dropped and all other ids are
        // kept. Stream.toList returns an unmodifiable list.
        return candidates.stream().filter(spec -> !handles(spec.id())).toList();
    }

    /** Composes a Fabric-registered overlay with other subscribers. */
    @FunctionalInterface
    public interface Hud {
        /** Observes one completed callback without owning its graphics or delta tracker. */
        void draw(Object graphics, Object ticks);
    }

    /** Composes a Fabric-delivered screen with other subscribers. */
    @FunctionalInterface
    public interface Screen {
        /** Observes one completed callback without owning its graphics or screen. */
        void draw(Object screen, Object graphics, int mouseX, int mouseY, float ticks);
    }

    // Field initializers resolve Fabric's Event class and its register(Object) method before the
    // constructor body runs. The body then requires register to be a void instance method.
    private final class EventBus {
        final Class<?> type = api("net.fabricmc.fabric.api.event.Event");
        final Method register = type.getMethod("register", Object.class);

        EventBus() throws ReflectiveOperationException {
            if (register.getReturnType() != void.class
                    || Modifier.isStatic(register.getModifiers())) {
                throw new NoSuchMethodException("Event.register(Object)V");
            }
        }

        /**
         * Reads a public static field whose type is exactly Event, such as
         * HudRenderCallback.EVENT.
         */
        Object event(Class<?> owner, String name) throws ReflectiveOperationException {
            Field field = owner.getField(name);
            if (field.getType() != type || !Modifier.isStatic(field.getModifiers())) {
                throw new NoSuchFieldException(owner + "." + name);
            }
            return field.get(null);
        }

        void bind(Object event, Method sam, Object token, Consumer<Object[]> sink) {
            Object bus = type.cast(Objects.requireNonNull(event));
            // The relay supplies a proxy implementing sam, and this register step hands that proxy
            // to event.register.
            relay.bind(bus, sam, token, sink, proxy -> FabricRelay.invoke(register, bus, proxy));
        }
    }

    private boolean legacyHud() {
        return release.equals("1.20.1") || release.equals("1.21.4");
    }

    String hudRoute() {
        return legacyHud() ? "HudRenderCallback" : "HudElement";
    }

    String screenRoute() {
        return extracted() ? "afterExtract" : "afterRender";
    }

    // Every 26.x release uses the Extract-named graphics type and screen callbacks.
    private boolean extracted() {
        return release.startsWith("26.");
    }

    private Class<?> graphics() {
        return members.type(CLIENT + "gui/" + (extracted() ? "GuiGraphicsExtractor"
                : "GuiGraphics"));
    }

    // Passing false loads the class without running its static initializers.
    private Class<?> api(String name) throws ClassNotFoundException {
        return Class.forName(name, false, game);
    }

    private static Method staticMethod(
            Class<?> owner, String name, Class<?> result, Class<?>... parameters)
            throws NoSuchMethodException {
        Method method = owner.getMethod(name, parameters);
        if (method.getReturnType() != result || !Modifier.isStatic(method.getModifiers())) {
            throw new NoSuchMethodException(owner + "." + name);
        }
        return method;
    }

    // The method must be declared directly on the interface, be void and abstract, and be the
    // interface's only abstract method. This ensures a proxy routes every call to it.
    private static Method sam(Class<?> owner, String name, Class<?>... parameters)
            throws NoSuchMethodException {
        Method method = owner.getDeclaredMethod(name, parameters);
        if (!owner.isInterface() || method.getReturnType() != void.class
                || !Modifier.isAbstract(method.getModifiers())) {
            throw new NoSuchMethodException(owner + "." + name);
        }
        // getMethods includes inherited public interface methods. Default methods are not
        // abstract, so they pass this check.
        for (Method other : owner.getMethods()) {
            if (!other.equals(method) && Modifier.isAbstract(other.getModifiers())) {
                throw new NoSuchMethodException("Unexpected callback in " + owner + ": " + other);
            }
        }
        return method;
    }

    private void checkThread() {
        if (Thread.currentThread() != clientThread) {
            throw new IllegalStateException("Fabric events require the client thread");
        }
    }

    private void checkOpen() {
        checkThread();
        if (closed) {
            throw new IllegalStateException("Fabric event session closed");
        }
    }

    /** Returns whether Fabric currently delivers the named event in this open session. */
    public boolean handles(String event) {
        checkThread();
        return !closed && (hud && "hud".equals(event) || screens && "screen".equals(event));
    }

    /** Releases every listener registered by this session. */
    @Override
    public void close() {
        // Closing is marked before clearing, so later calls fail in checkOpen. Repeated close
        // calls only repeat the clears.
        checkThread();
        closed = true;
        relay.clear(hudToken);
        relay.clear(screenToken);
    }

}
