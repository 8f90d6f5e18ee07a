/*
 * Builds the hook table for one client release. Each HookSpec names a target method symbol and
 * site, and its observer turns raw hook arguments into SessionEvents calls through method handles
 * bound in the constructor. Input-facing hooks first call currentWindow, which resets input state,
 * zoom policy and any registered screen reset whenever the window object or its native handle
 * changes. Mouse positions are rescaled from the window's screen size to the game's size, and the
 * shared vanilla hooks are adjusted per loader before the table is returned.
 */
package neutron.adapter.mc1214.hooks;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.binding.MemberBindings.Kind;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ImmediateShareScreen;
import neutron.adapter.common.events.VanillaHooks;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.visual.ModernZoom;
import neutron.adapter.mc1214.game.Mc1214Game;
import neutron.adapter.mc1214.render.Mc1214Renderer;
import neutron.spi.Keys;
import neutron.spi.SessionEvents;

final class Mc1214Hooks {
    /**
     * Symbols are class paths followed by '#' and then a member name, plus a descriptor for
     * methods, in the form MemberBindings.bind takes.
     */
    private static final String CLIENT = "net/minecraft/client/";
    private static final String MC = CLIENT + "Minecraft#";
    private static final String MOUSE = CLIENT + "MouseHandler#";
    private static final String WINDOW = "com/mojang/blaze3d/platform/Window#";
    private final Mc1214Game game;
    private final ModernInput input;
    private final Mc1214Renderer renderer;
    private final MethodHandle windowHandle;
    private final MethodHandle focused;
    private final MethodHandle width;
    private final MethodHandle height;
    private final MethodHandle xpos;
    private final MethodHandle ypos;
    private final MethodHandle partial;
    private final MethodHandle options;
    private final MethodHandle hideGui;
    private final HookSpec shareScreen;
    /**
     * These start as 0 and null, so the first currentWindow call with a non-null window counts as
     * a change and resets input.
     */
    private long lastWindow;
    private Object lastWindowObject;
    /**
     * Holds a single slot: each onInputReset call replaces the previous callback.
     */
    private Runnable screenReset;
    /**
     * Left null unless set from outside this class; every zoom call is skipped while it is null.
     */
    ModernZoom zoom;

    Mc1214Hooks(MemberBindings bindings, Mc1214Game game, ModernInput input, Mc1214Renderer renderer) {
        this.game = game;
        this.input = input;
        this.renderer = renderer;
        windowHandle = bindings.bind(WINDOW + "getWindow()J", Kind.VIRTUAL);
        focused = bindings.bind(MC + "isWindowActive()Z", Kind.VIRTUAL);
        width = bindings.bind(WINDOW + "getScreenWidth()I", Kind.VIRTUAL);
        height = bindings.bind(WINDOW + "getScreenHeight()I", Kind.VIRTUAL);
        xpos = bindings.bind(MOUSE + "xpos()D", Kind.VIRTUAL);
        ypos = bindings.bind(MOUSE + "ypos()D", Kind.VIRTUAL);
        shareScreen = ImmediateShareScreen.hook(bindings);
        options = bindings.bind(MC + "options", Kind.GET);
        hideGui = bindings.bind(CLIENT + "Options#hideGui", Kind.GET);
        partial = bindings.bind(CLIENT + "DeltaTracker#getGameTimeDeltaPartialTick(Z)F",
                Kind.VIRTUAL);
    }

    /**
     * Unchecked failures from the handle pass through unchanged; checked ones are wrapped in
     * IllegalStateException.
     */
    private static Object read(MethodHandle handle, Object receiver) {
        try {
            return handle.invoke(receiver);
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    private float hudTime(Object tracker) {
        try {
            return (float) partial.invoke(tracker, false);
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    void onInputReset(Runnable reset) {
        screenReset = reset;
    }

    /**
     * Runs in a fixed order: input first, then zoom policy, then the screen callback.
     */
    private void resetInput() {
        input.reset();
        if (zoom != null) {
            zoom.resetPolicy();
        }
        if (screenReset != null) {
            screenReset.run();
        }
    }

    // Returns the native window handle, resetting input whenever the window changes.
    long currentWindow() {
        Object current = game.window();
        long handle = (long) read(windowHandle, current);
        // Both identity and handle are compared, so a new window object with the same handle, or
        // the same object with a new handle, each trigger a reset.
        if (current != lastWindowObject || handle != lastWindow) {
            resetInput();
            lastWindowObject = current;
            lastWindow = handle;
        }
        return handle;
    }

    private boolean accepts(long window) {
        if (zoom != null) {
            // beforeInput runs for every input event, including events then rejected for the wrong
            // window or an inactive game window.
            zoom.beforeInput();
        }
        return currentWindow() == window && (boolean) read(focused, game.minecraft());
    }

    private boolean gameplay() {
        return !game.isScreenOpen();
    }

    private void mouse(SessionEvents events, Object mouse, int button, int action, double scroll) {
        boolean gameplay = gameplay();
        // Button state is recorded even while a screen is open; pointer and scroll events are sent
        // only during gameplay.
        if (button >= 0) {
            input.observeButton(button, action, gameplay);
        }
        if (!gameplay) {
            return;
        }
        Object window = game.window();
        Mc1214Game.Size size = game.size();
        int logicalWidth = (int) read(width, window);
        int logicalHeight = (int) read(height, window);
        // A zero or negative screen size would make the scaling divide by zero or flip signs, so
        // the event is dropped.
        if (logicalWidth <= 0 || logicalHeight <= 0) {
            return;
        }
        // Example: xpos 960 in a window 1920 wide, with a game width of 1280, gives 960 × 1280 /
        // 1920 = 640.
        float x = (float) ((double) read(xpos, mouse) * size.width() / logicalWidth);
        float y = (float) ((double) read(ypos, mouse) * size.height() / logicalHeight);
        if (button >= 0) {
            // Buttons with no mapped binding produce no event; action 1 is sent as pressed, action
            // 0 as released.
            input.mouseBinding(button).ifPresent(binding -> events.pointer(x, y,
                    Keys.mouseButton(binding), action == 1));
        } else if (scroll != 0 && Double.isFinite(scroll)) {
            events.scroll(x, y, scroll);
        }
    }

    void hud(SessionEvents events, Object graphics, Object tracker) {
        // The HUD renders only while the options' hideGui flag is false, using the tracker's
        // partial tick.
        if (!(boolean) read(hideGui, read(options, game.minecraft()))) {
            renderer.withFrame(graphics, hudTime(tracker), events::hud);
        }
    }

    List<HookSpec> table(String loader) {
        ArrayList<HookSpec> specs = new ArrayList<>();
        specs.add(shareScreen);
        // Runs at the start of every client tick: it keeps the window tracking current and
        // prepares input before the vanilla tick, but only when no screen is open.
        specs.add(new HookSpec("quickplay-social-key", MC + "tick()V",
                HookSpec.Site.ENTRY, 1, List.of(), false,
                (events, args) -> {
                    currentWindow();
                    if (gameplay()) {
                        input.beforeVanillaTick(events);
                    }
                }));
        for (HookSpec spec : VanillaHooks.forRelease("1.21.4",
                (events, args) -> args[0] = accepts((long) args[0])
                        && input.observeKey(events, (int) args[1],
                        (int) args[3], (int) args[4], gameplay()),
                (events, args) -> hud(events, args[0], args[1]))) {
            // NeoForge gets no vanilla hud hook, and Forge keeps it but marks it not required.
            if ("hud".equals(spec.id()) && "neoforge".equals(loader)) {
                continue;
            }
            if ("hud".equals(spec.id()) && "forge".equals(loader)) {
                specs.add(new HookSpec(spec.id(), spec.methodSymbol(),
                        spec.site(), spec.expectedSites(), spec.inputs(),
                        false, spec.observer()));
                continue;
            }
            // Replaces the shared tick observer while keeping its required flag: it refreshes the
            // window, ticks input with a live gameplay check, and reports window focus.
            if ("tick".equals(spec.id())) {
                specs.add(new HookSpec(spec.id(), spec.methodSymbol(),
                        spec.site(), spec.expectedSites(), spec.inputs(),
                        spec.required(), (events, args) -> {
                    currentWindow();
                    input.tick(events, this::gameplay);
                    events.tick((boolean) read(focused, game.minecraft()));
                }));
                continue;
            }
            specs.add(spec);
        }
        specs.add(new HookSpec("pointer", MOUSE + "onPress(JIII)V",
                HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 1, 2),
                false, (events, args) -> {
            int action = (int) args[3];
            // Only action codes 0 and 1 go through; any other action and any negative button are
            // ignored.
            if (accepts((long) args[1]) && (int) args[2] >= 0
                    && (action == 0 || action == 1)) {
                mouse(events, args[0], (int) args[2], action, 0);
            }
        }));
        specs.add(new HookSpec("scroll",
                MOUSE + "onScroll(JDD)V", HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 2), false,
                (events, args) -> {
                    if (accepts((long) args[1])) {
                        // Only args[2] is read as the scroll amount, and button -1 sends mouse()
                        // down its scroll branch.
                        mouse(events, args[0], -1, 0, (double) args[2]);
                    }
                }));
        specs.add(new HookSpec("window-focus",
                MC + "setWindowActive(Z)V", HookSpec.Site.ENTRY, 1,
                List.of(0), true, (events, args) -> {
            // Losing focus resets input; gaining focus does nothing here.
            if (!(boolean) args[0]) {
                resetInput();
            }
        }));
        // Any level change clears input, zoom policy and screen state.
        specs.add(new HookSpec("level-change",
                MC + "updateLevelInEngines(Lnet/minecraft/client/multiplayer/"
                        + "ClientLevel;)V", HookSpec.Site.ENTRY, 1, List.of(),
                true, (events, args) -> resetInput()));
        // Hooked at the last normal return, so the event fires only after finishReload has
        // completed its own work.
        specs.add(new HookSpec("resources",
                CLIENT + "ResourceLoadStateTracker#finishReload()V",
                HookSpec.Site.LAST_NORMAL_RETURN, 1, List.of(), false,
                (events, args) -> events.resourcesReloaded()));
        // The returned list cannot be modified.
        return List.copyOf(specs);
    }
}
