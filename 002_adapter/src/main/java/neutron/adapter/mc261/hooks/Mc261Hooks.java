/*
 * Builds this release's hook table and filters raw tick, key, mouse and focus callbacks before
 * passing them to ModernInput and the session events. Each callback first calls refresh, which
 * compares the current window, its native handle, the level and the player with the values last
 * seen, and clears input state when any of them changed or the window is unfocused. Events are
 * then accepted only from the tracked handle of a focused window, and count as gameplay only while
 * no screen is open. A screen reset may be registered through onInputReset and runs after every
 * input reset.
 */
package neutron.adapter.mc261.hooks;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.VanillaHooks;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.mc261.game.Mc261Game;
import neutron.adapter.mc261.render.Mc261Render;
import neutron.spi.Keys;
import neutron.spi.SessionEvents;

/** Owns input cleanup and the vanilla hook table. Callers supply one member binder. */
final class Mc261Hooks {
    private static final String CLIENT = "net/minecraft/client/", WINDOW = "com/mojang/blaze3d/platform/Window";
    private static final String MOUSE = CLIENT + "MouseHandler#";
    /**
     * Suppliers are read afresh on every refresh, so they always reflect the game's live objects.
     */
    private final Supplier<Object> window, level, player;
    private final BooleanSupplier screenOpen;
    private final Supplier<Mc261Game.Size> size;
    private final ModernInput input;
    /**
     * Bound once from name and descriptor strings; read invokes them on every event.
     */
    private final MethodHandle handle, focused, key, modifiers, button, delta, mouseX, mouseY;
    /**
     * Compared by reference; they start as null and 0, so the first refresh with a window always
     * resets input and records the new values.
     */
    private Object lastWindow, lastLevel, lastPlayer;
    private long lastHandle;
    private Runnable screenReset;

    Mc261Hooks(MemberBindings members, ModernInput input, Supplier<Object> window, Supplier<Object> level,
            Supplier<Object> player, BooleanSupplier screenOpen, Supplier<Mc261Game.Size> size) {
        this.window = window;
        this.level = level;
        this.player = player;
        this.screenOpen = screenOpen;
        this.size = size;
        this.input = input;
        this.handle = members.bind(WINDOW + "#handle()J", MemberBindings.Kind.VIRTUAL);
        this.focused = members.bind(WINDOW + "#isFocused()Z", MemberBindings.Kind.VIRTUAL);
        this.key = members.bind(CLIENT + "input/KeyEvent#key()I", MemberBindings.Kind.VIRTUAL);
        this.modifiers = members.bind(CLIENT + "input/KeyEvent#modifiers()I", MemberBindings.Kind.VIRTUAL);
        this.button = members.bind(CLIENT + "input/MouseButtonInfo#button()I", MemberBindings.Kind.VIRTUAL);
        this.delta = members.bind(CLIENT + "DeltaTracker#getGameTimeDeltaPartialTick(Z)F", MemberBindings.Kind.VIRTUAL);
        this.mouseX = members.bind(MOUSE + "getScaledXPos(Lcom/mojang/blaze3d/platform/Window;)D", MemberBindings.Kind.VIRTUAL);
        this.mouseY = members.bind(MOUSE + "getScaledYPos(Lcom/mojang/blaze3d/platform/Window;)D", MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    void onInputReset(Runnable reset) { screenReset = reset; }

    private void resetInput() {
        input.reset();
        if (screenReset != null) screenReset.run();
    }

    private Object refresh() {
        Object currentWindow = window.get(), currentLevel = level.get(), currentPlayer = player.get();
        long currentHandle = (Long) read(handle, currentWindow);
        // Focus is not stored, so input is reset again on every refresh for as long as the window
        // stays unfocused.
        if (currentWindow != lastWindow || currentHandle != lastHandle || currentLevel != lastLevel
                || currentPlayer != lastPlayer || !(Boolean) read(focused, currentWindow)) {
            resetInput();
            lastWindow = currentWindow;
            lastHandle = currentHandle;
            lastLevel = currentLevel;
            lastPlayer = currentPlayer;
        }
        return currentWindow;
    }

    Object gameplayPlayer() {
        refresh();
        // Returns the player only with a loaded level, no open screen and a focused window;
        // otherwise null.
        return lastLevel != null && gameplay() ? lastPlayer : null;
    }

    private boolean accepts(long eventHandle) {
        Object current = refresh();
        // Comparing against the handle recorded by this refresh drops events from a replaced or
        // different window.
        return eventHandle == lastHandle && (Boolean) read(focused, current);
    }

    /**
     * Reads focus from lastWindow, so it is only current after a refresh; mouse relies on the
     * refresh already done by accepts.
     */
    private boolean gameplay() { return !screenOpen.getAsBoolean() && (Boolean) read(focused, lastWindow); }

    private static Object read(MethodHandle handle, Object... args) {
        // Runtime exceptions and Errors pass through unchanged; only checked throwables are
        // wrapped.
        try { return handle.invokeWithArguments(args);
        } catch (RuntimeException | Error failure) { throw failure;
        } catch (Throwable failure) { throw new IllegalStateException("Cannot read game event", failure); }
    }

    private void mouse(SessionEvents events, Object mouse, int buttonId, int action, double scrollY) {
        boolean gameplay = gameplay();
        // Button state is observed even outside gameplay, so input sees presses and releases while
        // a screen is open; pointer and scroll events are sent only during gameplay.
        if (buttonId >= 0) input.observeButton(buttonId, action, gameplay);
        if (!gameplay) return;
        Mc261Game.Size screen = size.get();
        // Skipping a zero or negative GUI size avoids dividing by it below.
        if (screen.guiWidth() <= 0 || screen.guiHeight() <= 0) return;
        // Converts scaled GUI coordinates to window pixels: x 100 in a 480-wide GUI on a 1920-wide
        // window gives 100 * 1920 / 480 = 400.
        float x = (float) ((Double) read(mouseX, mouse, lastWindow) * screen.width() / screen.guiWidth());
        float y = (float) ((Double) read(mouseY, mouse, lastWindow) * screen.height() / screen.guiHeight());
        if (buttonId >= 0) {
            // Only buttons with a mouse binding produce pointer events, and action 1 is reported
            // as pressed.
            input.mouseBinding(buttonId)
                    .ifPresent(binding -> events.pointer(x, y, Keys.mouseButton(binding), action == 1));
        } else if (scrollY != 0.0D && Double.isFinite(scrollY)) events.scroll(x, y, scrollY);
    }

    List<HookSpec> table(String releaseId, Mc261Render render) {
        ArrayList<HookSpec> specs = new ArrayList<HookSpec>();
        // Runs at tick entry, before vanilla processes the tick, and only during gameplay.
        specs.add(new HookSpec("quickplay-social-key", CLIENT + "Minecraft#tick()V", HookSpec.Site.ENTRY, 1,
                List.of(), false, (events, arguments) -> {
                    refresh();
                    if (gameplay()) input.beforeVanillaTick(events);
                }));
        for (HookSpec spec : VanillaHooks.forRelease(releaseId, (events, arguments) -> {
            // Overwrites the window handle in arguments[0] with the key decision; observeKey runs
            // only when accepts passes, and reads key and modifiers from the event object.
            arguments[0] = accepts((Long) arguments[0])
                    && input.observeKey(events, (Integer) read(key, arguments[2]), (Integer) arguments[1],
                    (Integer) read(modifiers, arguments[2]), gameplay());
        }, (events, arguments) -> render.hud(events, arguments[0], (Float) read(delta, arguments[1], false)))) {
            // Keeps the site and metadata of the shared tick hook but replaces its body so it
            // refreshes first, then ticks input, then reports focus.
            if ("tick".equals(spec.id())) {
                specs.add(new HookSpec(spec.id(), spec.methodSymbol(), spec.site(), spec.expectedSites(),
                        spec.inputs(), spec.required(), (events, arguments) -> {
                        refresh();
                        input.tick(events, this::gameplay);
                        events.tick((Boolean) read(focused, lastWindow));
                    }));
            } else {
                specs.add(spec);
            }
        }
        specs.add(new HookSpec("pointer", MOUSE + "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
                HookSpec.Site.ENTRY, 1, List.of(-1, 0, 1, 2), false, (events, arguments) -> {
                int action = (Integer) arguments[3];
                // Reads arguments[0] as the mouse handler, [1] as the handle, [2] as the button
                // info and [3] as the action; any action other than 0 or 1 is dropped.
                if (!accepts((Long) arguments[1]) || (action != 0 && action != 1)) return;
                int buttonId = (Integer) read(button, arguments[2]);
                if (buttonId >= 0) mouse(events, arguments[0], buttonId, action, 0.0D);
            }));
        specs.add(new HookSpec("scroll", MOUSE + "onScroll(JDD)V", HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 2), false, (events, arguments) -> {
                    // Only the second double, the vertical amount, is forwarded.
                    if (accepts((Long) arguments[1])) mouse(events, arguments[0], -1, 0, (Double) arguments[2]);
                }));
        specs.add(new HookSpec("window-focus", WINDOW + "#onFocus(JZ)V", HookSpec.Site.ENTRY, 1,
                List.of(-1, 0, 1), true, (events, arguments) -> {
                    // Resets only when focus is lost by the current window and its current handle;
                    // gaining focus changes nothing here.
                    if (!(Boolean) arguments[2] && window.get() == arguments[0]
                            && (Long) read(handle, arguments[0]) == (long) arguments[1]) {
                        resetInput();
                    }
                }));
        // Clears held input on entry to a level change, before the new level is set.
        specs.add(new HookSpec("level-change", CLIENT + "Minecraft#setLevel(Lnet/minecraft/client/multiplayer/ClientLevel;)V",
                HookSpec.Site.ENTRY, 1, List.of(), true, (events, arguments) -> resetInput()));
        // Fires at the last normal return, so listeners hear only of a reload that finished
        // without throwing.
        specs.add(new HookSpec("resources", CLIENT + "ResourceLoadStateTracker#finishReload()V", HookSpec.Site.LAST_NORMAL_RETURN, 1,
                List.of(), false, (events, arguments) -> events.resourcesReloaded()));
        specs.add(new HookSpec("gui-submitted", "net/minecraft/client/gui/render/GuiRenderer#endFrame()V",
                HookSpec.Site.LAST_NORMAL_RETURN, 1, List.of(), true, (events, arguments) -> render.afterSubmission()));
        return specs;
    }

}
