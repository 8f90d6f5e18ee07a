/*
 * Adjusts the client's camera for zoom by rewriting the world field of view, mouse sensitivity and
 * scroll input through five hooks, with a pluggable Policy deciding the numbers. bind resolves the
 * client members as method handles and appends the hook specs; the hook bodies then run on the
 * client's own calls. The frame hook stamps a counter and a timestamp that the world hook later
 * hands to the policy. A level or player change, a screen change or a policy swap resets the
 * policy and clears held input, so zoom state never carries across contexts.
 */
package neutron.adapter.common.visual;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.CameraZoomAccess;

/** Zoom transform over the client's frame, renderer, mouse and screen hooks. */
public final class ModernZoom implements CameraZoomAccess {
    private static final String CLIENT = "net/minecraft/client/";
    /**
     * Each prefix is joined to a member name, and for methods to a JVM descriptor, to form the
     * symbols passed to MemberBindings.bind.
     */
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String RENDERER = "net/minecraft/client/renderer/GameRenderer#";
    private static final String MOUSE = "net/minecraft/client/MouseHandler#";
    private final Object client;
    private final Supplier<Object> player;
    private final MethodHandle scope, panorama, overlay, focused, screen, level;
    private final Runnable clearHeld, refreshWindow;
    /**
     * frame and nanos are written only by the frame hook; lastPlayer and lastLevel hold the last
     * context refreshPlayer saw and are compared by identity, not equals.
     */
    private long frame, nanos; private Object lastPlayer, lastLevel; private Policy policy;
    private ModernWorldFov fov;

    /** World FOV adjustment bound alongside zoom, or null. */
    public ModernWorldFov fov() {
        return fov;
    }

    /** Binds the world FOV adjustment against the same client. */
    public void bindFov(Host host, MemberBindings bindings, List<HookSpec> specs) {
        fov = ModernWorldFov.bind(host, bindings, client, specs);
    }

    /**
     * Every handle is bound eagerly, so an unresolved symbol throws before any hook exists and
     * bind turns that into a null result.
     */
    private ModernZoom(MemberBindings b, Object client, Supplier<Object> player, Runnable clearHeld,
            Runnable refreshWindow) {
        this.client = client; this.player = player; this.clearHeld = clearHeld; this.refreshWindow = refreshWindow;
        scope = b.bind("net/minecraft/world/entity/player/Player#isScoping()Z", MemberBindings.Kind.VIRTUAL);
        panorama = b.bind(RENDERER + "isPanoramicMode()Z", MemberBindings.Kind.VIRTUAL);
        overlay = b.bind(MC + "getOverlay()Lnet/minecraft/client/gui/screens/Overlay;", MemberBindings.Kind.VIRTUAL);
        focused = b.bind(MC + "isWindowActive()Z", MemberBindings.Kind.VIRTUAL);
        screen = b.bind(MC + "screen", MemberBindings.Kind.GET);
        level = b.bind(MC + "level", MemberBindings.Kind.GET);
    }

    /** Resolves symbols and adds the hook specs; returns null when a symbol cannot be resolved. */
    public static ModernZoom bind(Host host, MemberBindings b, Object client, Supplier<Object> player,
            Runnable clearHeld, Runnable refreshWindow, List<HookSpec> specs) {
        try {
            ModernZoom zoom = new ModernZoom(b, client, player, clearHeld, refreshWindow);
            // Only release 1.20.1 takes the legacy renderLevel and turnPlayer signatures and the
            // ZOOM_WORLD_DOUBLE site; every other release id uses the DeltaTracker and
            // turnPlayer(D) forms.
            specs.addAll(zoom.hooks(host.releaseId().equals("1.20.1")));
            return zoom;
        } catch (UnresolvedSymbolException failure) {
            host.log("Zoom unavailable", failure);
            return null;
        }
    }

    /**
     * In each hook body a[0] is the value being rewritten in place, and the world hook also reads
     * a[1] as the receiver for the panorama check.
     */
    private List<HookSpec> hooks(boolean legacyDouble) {
        return List.of(
                new HookSpec("zoom-frame", MC + "runTick(Z)V", HookSpec.Site.ENTRY, 1, List.of(), false, (e, a) -> {
                    frame++; nanos = System.nanoTime();
                }),
                new HookSpec("zoom-world", RENDERER + (legacyDouble
                        ? "renderLevel(FJLcom/mojang/blaze3d/vertex/PoseStack;)V"
                        : "renderLevel(Lnet/minecraft/client/DeltaTracker;)V"),
                        legacyDouble ? HookSpec.Site.ZOOM_WORLD_DOUBLE : HookSpec.Site.ZOOM_WORLD_FLOAT,
                        1, List.of(), false, (e, a) -> {
                    // This passes through untouched when neither a policy nor an enabled world FOV
                    // is present, or when panoramic mode is on, so panorama capture always keeps
                    // the unmodified field of view.
                    if (policy == null && (fov == null || !fov.enabled())
                            || (boolean) read(panorama, a[1])) return;
                    double value = (double) a[0];
                    // The world FOV adjustment runs first, and the zoom policy then scales that
                    // result, so zoom stacks on top of the user's FOV change rather than replacing
                    // it.
                    if (fov != null) value = fov.degrees(value, a[1]);
                    a[0] = policy == null ? value : policy.worldDegrees(value, frame, nanos);
                }),
                new HookSpec("zoom-turn", MOUSE + (legacyDouble ? "turnPlayer()V" : "turnPlayer(D)V"),
                        HookSpec.Site.ZOOM_TURN, 1, List.of(), false, (e, a) -> {
                    if (policy != null) a[0] = policy.sensitivity(((Double) a[0]).doubleValue());
                }),
                new HookSpec("zoom-scroll", MOUSE + "onScroll(JDD)V", HookSpec.Site.ZOOM_SCROLL,
                        1, List.of(), false, (e, a) -> {
                    // A scroll the policy consumes is zeroed, so the client sees no vertical wheel
                    // movement for that event.
                    if (policy != null && policy.consumeVertical(((Double) a[0]).doubleValue())) a[0] = 0D;
                }),
                new HookSpec("zoom-screen", MC + "setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
                        HookSpec.Site.ENTRY, 1, List.of(), false, (e, a) -> invalidate()));
    }

    /** True when every hook zoom needs is active. */
    public boolean available(HookInstaller hooks) {
        // Zoom is available only when every id in REQUIRED reports active, including the non-zoom
        // ids such as tick and key.
        return REQUIRED.stream().allMatch(hooks::active);
    }

    public void beforeInput() {
        // Only runs while a policy is set, so with zoom off no client state is read per input.
        if (policy != null) refreshPlayer();
    }

    private void refreshPlayer() {
        Object world = read(level, client);
        Object actor = player.get();
        // The player counts as absent while the window is unfocused, a screen or overlay is
        // showing, or the player is scoping. Each of these therefore looks like a player change,
        // which resets zoom.
        if (actor != null && (!(boolean) read(focused, client) || read(screen, client) != null
                || read(overlay, client) != null || (boolean) read(scope, actor))) actor = null;
        // Any identity change of level or effective player, including to or from null, records the
        // new pair and resets the policy.
        if (world != lastLevel || actor != lastPlayer) {
            lastLevel = world; lastPlayer = actor; invalidate();
        }
    }

    /** Resets the current policy, if any. */
    public void resetPolicy() {
        if (policy != null) policy.reset();
    }

    private void invalidate() {
        // Held input is cleared before the reset, so a held zoom key does not re-engage the
        // freshly reset policy.
        if (policy != null) { clearHeld.run(); policy.reset(); }
    }

    public Object inputContext() {
        refreshWindow.run();
        refreshPlayer();
        // A null level yields null even if a player object exists. Otherwise the result is the
        // filtered player, which is null while a screen, an overlay, scoping or lost focus
        // applies.
        return lastLevel == null ? null : lastPlayer;
    }

    public void setPolicy(Policy next) {
        if (policy != null) policy.reset();
        // Refreshing before the assignment records the current level and player as the baseline.
        // The new policy is then not reset by the first beforeInput call unless the context really
        // changes after this point.
        if (next != null) refreshPlayer();
        policy = next;
    }

    private static Object read(MethodHandle handle, Object receiver) {
        // Unchecked exceptions and errors from the handle pass through unchanged. Only checked
        // throwables are wrapped in IllegalStateException.
        try { return handle.invoke(receiver); } catch (RuntimeException | Error failure) { throw failure; }
        catch (Throwable failure) { throw new IllegalStateException(failure); }
    }

    /** Hook IDs that must all be active for zoom. */
    static final List<String> REQUIRED = List.of("zoom-frame", "zoom-world", "zoom-scroll",
            "zoom-turn", "zoom-screen", "window-focus", "level-change", "key", "pointer", "tick");
}
