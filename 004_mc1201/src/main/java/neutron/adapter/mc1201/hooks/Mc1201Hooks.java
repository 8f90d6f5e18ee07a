/*
 * Turns client method calls into SessionEvents calls by building a list of HookSpec entries whose
 * callbacks read client state through member handles bound once in the constructor. Every input
 * callback goes through accepts, which requires the event's window handle to equal currentWindow
 * and the client to report focus. currentWindow compares the window object and render.windowId
 * with the last pair seen and calls reset when either differs. reset also runs on focus loss,
 * level change and level clear, so input state, zoom policy and screen state are cleared at each
 * of these points. zoom is package-visible and never set here; reset and accepts skip it while it
 * is null.
 */
package neutron.adapter.mc1201.hooks;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ImmediateShareScreen;
import neutron.adapter.common.events.VanillaHooks;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.visual.ModernZoom;
import neutron.adapter.mc1201.render.Mc1201Render;
import neutron.spi.Frame;
import neutron.spi.GameAccess;
import neutron.spi.Host;
import neutron.spi.Keys;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

/** Minecraft 1.20.1 mapped-member handlers feeding neutron adapter events. */
final class Mc1201Hooks {
    /**
     * Client object taken from render; it is the receiver for the options, focused and window
     * handles.
     */
    private final Object minecraft;
    private final GameAccess game;
    private final ModernInput input;
    private final Mc1201Render render;
    private final Runnable resetScreen;
    /**
     * Receivers differ: options, focused and window take the client, screenWidth and screenHeight
     * take the window object, xpos and ypos take the mouse-handler object from hook arguments, and
     * hideGui takes the options object.
     */
    private final MethodHandle focused, window, screenWidth, screenHeight, xpos, ypos, options, hideGui;
    private final HookSpec shareScreen;
    /**
     * Last window id and object seen by currentWindow; they start as 0 and null, so the first call
     * resets unless the window object is null and the id is 0.
     */
    private long lastWindow;
    private Object lastWindowObject;
    ModernZoom zoom;

    /**
     * MC, WINDOW and MOUSE are declared at the end, but as constant expressions they already hold
     * their values here. WINDOW has no trailing '#', so it can serve both in the getWindow return
     * descriptor and, with "#" added, as the owner of the window members.
     */
    Mc1201Hooks(Host host, NameResolver names, GameAccess game, ModernInput input,
                Mc1201Render render, Runnable resetScreen) {
        this.game = game; this.input = input; this.render = render; this.resetScreen = resetScreen;
        minecraft = render.minecraft();
        MemberBindings bindings = new MemberBindings(host, names);
        shareScreen = ImmediateShareScreen.hook(bindings);
        options = bindings.bind(MC + "options", MemberBindings.Kind.GET);
        hideGui = bindings.bind("net/minecraft/client/Options#hideGui", MemberBindings.Kind.GET);
        focused = bindings.bind(MC + "isWindowActive()Z", MemberBindings.Kind.VIRTUAL);
        window = bindings.bind(MC + "getWindow()L" + WINDOW + ";", MemberBindings.Kind.VIRTUAL);
        screenWidth = bindings.bind(WINDOW + "#getScreenWidth()I", MemberBindings.Kind.VIRTUAL);
        screenHeight = bindings.bind(WINDOW + "#getScreenHeight()I", MemberBindings.Kind.VIRTUAL);
        xpos = bindings.bind(MOUSE + "xpos()D", MemberBindings.Kind.VIRTUAL);
        ypos = bindings.bind(MOUSE + "ypos()D", MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Clears input first, then the zoom policy, then runs the caller-supplied screen reset.
     */
    private void reset() {
        input.reset();
        if (zoom != null) zoom.resetPolicy();
        resetScreen.run();
    }

    /**
     * Reads the window object on every call and compares it by identity, so a new object with the
     * same id still triggers reset. The id is returned even when a reset happened.
     */
    long currentWindow() {
        Object current = read(window, minecraft);
        long windowId = render.windowId();
        if (lastWindowObject != current || lastWindow != windowId) {
            reset(); lastWindowObject = current; lastWindow = windowId;
        }
        return windowId;
    }

    /**
     * Gameplay means no screen is open.
     */
    private boolean gameplay() { return !game.isScreenOpen(); }

    /**
     * zoom.beforeInput runs even for events that are then rejected. currentWindow may reset state
     * before the handle comparison.
     */
    private boolean accepts(long handle) {
        if (zoom != null) zoom.beforeInput();
        return handle == currentWindow() && (boolean) read(focused, minecraft);
    }

    /**
     * A button of -1 marks a scroll. Button state is recorded before the gameplay check, so
     * presses and releases are seen while a screen is open too. Pointer and scroll events are sent
     * only in gameplay.
     */
    private void mouse(SessionEvents events, Object mouse, int button, int action, double lines) {
        boolean gameplay = gameplay();
        if (button >= 0) input.observeButton(button, action, gameplay);
        if (!gameplay) return;
        // Cursor coordinates are converted using the frame's pixel size and the window's screen
        // size for the matching axis.
        Frame frame = render.metrics(0f);
        Object current = read(window, minecraft);
        float x = ScreenEvents.pixels((double) read(xpos, mouse), frame.pixelWidth(),
                (int) read(screenWidth, current));
        float y = ScreenEvents.pixels((double) read(ypos, mouse), frame.pixelHeight(),
                (int) read(screenHeight, current));
        // Only buttons that have a binding produce a pointer event, and any action other than 0
        // counts as pressed. A scroll of zero, NaN or infinity sends nothing.
        if (button >= 0)
            input.mouseBinding(button).ifPresent(binding ->
                    events.pointer(x, y, Keys.mouseButton(binding),
                            action != 0));
        else if (lines != 0.0 && Double.isFinite(lines)) events.scroll(x, y, lines);
    }

    /**
     * Rethrows unchecked failures unchanged and wraps checked ones, so callers need no throws
     * clause.
     */
    static Object read(MethodHandle handle, Object receiver) {
        try { return handle.invoke(receiver); }
        catch (RuntimeException | Error failure) { throw failure; }
        catch (Throwable failure) { throw new IllegalStateException("Cannot read client state", failure); }
    }

    /**
     * The list starts with the share-screen hook, and the result is an unmodifiable copy.
     */
    List<HookSpec> table() {
        ArrayList<HookSpec> specs = new ArrayList<>();
        specs.add(shareScreen);
        // Runs at tick entry and refreshes the window check. It lets input act before the client's
        // own tick, but only during gameplay.
        specs.add(new HookSpec("quickplay-social-key", MC + "tick()V", HookSpec.Site.ENTRY, 1,
                List.of(), false, (events, args) -> {
                    currentWindow();
                    if (gameplay()) input.beforeVanillaTick(events);
                }));
        // The key callback overwrites args[0], the window handle, with its boolean verdict.
        // observeKey is skipped when accepts fails. It receives args[1], args[3] and args[4].
        for (HookSpec spec : VanillaHooks.forRelease("1.20.1", (events, args) ->
                args[0] = accepts((long) args[0]) && input.observeKey(events, (int) args[1], (int) args[3], (int) args[4], gameplay()), (events, args) -> {
                    // The HUD is drawn only when the options object's hideGui field is false.
                    if (!(boolean) read(hideGui, read(options, minecraft))) render.withFrame(args[0], (float) args[1], events::hud);
                })) {
            // The common "tick" hook keeps its symbol, site, count, inputs and required flag, but
            // its callback is replaced. The new callback checks the window, ticks input with a
            // live gameplay check, then ticks events with the focus flag.
            if (spec.id().equals("tick")) specs.add(new HookSpec(spec.id(), spec.methodSymbol(), spec.site(),
                    spec.expectedSites(), spec.inputs(), spec.required(), (events, args) -> {
                        currentWindow(); // Resets input state when the game window changes.
                        input.tick(events, this::gameplay);
                        events.tick((boolean) read(focused, minecraft));
                    }));
            else specs.add(spec);
        }
        // args[0] is the mouse handler, args[1] the window handle, args[2] the button and args[3]
        // the action. Negative buttons are dropped here, so mouse only sees real buttons.
        specs.add(new HookSpec("pointer", MOUSE + "onPress(JIII)V", HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 1, 2), false,
                (events, args) -> { if (accepts((long) args[1]) && (int) args[2] >= 0)
                    mouse(events, args[0], (int) args[2], (int) args[3], 0.0); }));
        // Passes button -1 so mouse takes the scroll branch, with args[2] as the scroll amount.
        specs.add(new HookSpec("scroll", MOUSE + "onScroll(JDD)V", HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 2), false,
                (events, args) -> { if (accepts((long) args[1]))
                    mouse(events, args[0], -1, 0, (double) args[2]); }));
        // Resets only when focus is lost; a true argument does nothing.
        specs.add(new HookSpec("window-focus", MC + "setWindowActive(Z)V", HookSpec.Site.ENTRY, 1,
                List.of(0), true,
                (events, args) -> { if (!(boolean) args[0]) reset(); }));
        specs.add(new HookSpec("level-change", MC + "setLevel(Lnet/minecraft/client/multiplayer/ClientLevel;)V", HookSpec.Site.ENTRY, 1,
                List.of(), true, (events, args) -> reset()));
        specs.add(new HookSpec("level-clear", MC + "clearLevel(Lnet/minecraft/client/gui/screens/Screen;)V", HookSpec.Site.ENTRY, 1,
                List.of(), true, (events, args) -> reset()));
        // Fires after the reload tracker's last normal return, not at entry.
        specs.add(new HookSpec("resources", "net/minecraft/client/ResourceLoadStateTracker#finishReload()V",
                HookSpec.Site.LAST_NORMAL_RETURN, 1, List.of(), false, (events, args) -> events.resourcesReloaded()));
        return List.copyOf(specs);
    }

    private static final String CLIENT = "net/minecraft/client/";
    private static final String MC = CLIENT + "Minecraft#";
    private static final String WINDOW = "com/mojang/blaze3d/platform/Window";
    private static final String MOUSE = CLIENT + "MouseHandler#";
}
