/*
 * Builds the hook table for one game release and routes raw key, mouse, scroll, tick, focus, level
 * and screen events into `ModernInput` and `SessionEvents`. `refresh` remembers the current
 * window, native handle, level and player. It resets input whenever any of these changes or the
 * window is unfocused. `gameplay` is true only while no screen is open and that remembered window
 * is focused. Hooks call `refresh` (directly or through `accepts`) before `gameplay`, because
 * `gameplay` reads the window cached by the last refresh.
 */
package neutron.adapter.mc262.hooks;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.VanillaHooks;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.adapter.mc262.render.Mc262Render;
import neutron.spi.Keys;
import neutron.spi.SessionEvents;

final class Mc262Hooks {
  private static final String CLIENT = "net/minecraft/client/";
  private static final String WINDOW = "com/mojang/blaze3d/platform/Window";
  private static final String MOUSE = CLIENT + "MouseHandler#";

  /**
   * Read fresh on each refresh; the results are compared by reference with the `last*` fields.
   */
  private final Supplier<Object> window, level, player;
  private final BooleanSupplier screenOpen;
  private final Supplier<Mc262Game.Size> size;
  private final ModernInput input;
  private final MemberBindings members;
  private final MethodHandle handle,
      focused,
      key,
      modifiers,
      button,
      delta,
      mouseX,
      mouseY;
  /**
   * Snapshot from the last `refresh`; `lastHandle` starts at 0, which `accepts` always rejects.
   */
  private Object lastWindow, lastLevel, lastPlayer;
  private long lastHandle;
  /**
   * Optional extra reset installed by `onInputReset`; a later call replaces the earlier callback.
   */
  private Runnable screenReset;

  Mc262Hooks(
      MemberBindings members,
      ModernInput input,
      Supplier<Object> window,
      Supplier<Object> level,
      Supplier<Object> player,
      BooleanSupplier screenOpen,
      Supplier<Mc262Game.Size> size) {
    this.members = members;
    this.window = window;
    this.level = level;
    this.player = player;
    this.screenOpen = screenOpen;
    this.size = size;
    this.input = input;
    this.handle = members.bind(WINDOW + "#handle()J", MemberBindings.Kind.VIRTUAL);
    this.focused = members.bind(WINDOW + "#isFocused()Z", MemberBindings.Kind.VIRTUAL);
    this.key =
        members.bind(
            CLIENT + "input/KeyEvent#key()I", MemberBindings.Kind.VIRTUAL);
    this.modifiers =
        members.bind(
            CLIENT + "input/KeyEvent#modifiers()I", MemberBindings.Kind.VIRTUAL);
    this.button =
        members.bind(
            CLIENT + "input/MouseButtonInfo#button()I",
            MemberBindings.Kind.VIRTUAL);
    this.delta =
        members.bind(
            CLIENT + "DeltaTracker#getGameTimeDeltaPartialTick(Z)F",
            MemberBindings.Kind.VIRTUAL);
    this.mouseX =
        members.bind(
            MOUSE
                + "getScaledXPos(Lcom/mojang/blaze3d/platform/Window;)D",
            MemberBindings.Kind.VIRTUAL);
    this.mouseY =
        members.bind(
            MOUSE
                + "getScaledYPos(Lcom/mojang/blaze3d/platform/Window;)D",
            MemberBindings.Kind.VIRTUAL);
  }

  void onInputReset(Runnable reset) {
    this.screenReset = reset;
  }

  /**
   * Always resets `input` first, then runs the extra callback if one is set.
   */
  private void resetInput() {
    input.reset();
    if (screenReset != null) {
      screenReset.run();
    }
  }

  /**
   * Resets on every call while the window is unfocused, not only on a change. The screen-open flag
   * is pushed into `input` on each call and the current window is returned for the caller.
   */
  private Object refresh() {
    Object current = window.get(), world = level.get(), actor = player.get();
    long id = (long) read(handle, current);
    if (current != lastWindow
        || id != lastHandle
        || world != lastLevel
        || actor != lastPlayer
        || !(boolean) read(focused, current)) {
      resetInput();
      lastWindow = current;
      lastHandle = id;
      lastLevel = world;
      lastPlayer = actor;
    }
    input.setScreenOpen(screenOpen.getAsBoolean());
    return current;
  }

  /**
   * Null while no level is loaded, a screen is open or the window lacks focus.
   */
  Object gameplayPlayer() {
    refresh();
    return lastLevel != null && gameplay() ? lastPlayer : null;
  }

  /**
   * Takes an event only from the current window's nonzero native handle, and only while that
   * window is focused.
   */
  private boolean accepts(long id) {
    Object current = refresh();
    return id != 0 && id == lastHandle && (boolean) read(focused, current);
  }

  private boolean gameplay() {
    return !screenOpen.getAsBoolean() && (boolean) read(focused, lastWindow);
  }

  /**
   * Passes unchecked exceptions through unchanged and wraps checked ones in
   * `IllegalStateException`.
   */
  private static Object read(MethodHandle handle, Object... args) {
    try {
      return handle.invokeWithArguments(args);
    } catch (RuntimeException | Error error) {
      throw error;
    } catch (Throwable error) {
      throw new IllegalStateException("Cannot read game event", error);
    }
  }

  /**
   * A non-negative `nativeButton` is a button event; -1 marks a scroll event carrying `lines`.
   */
  private void mouse(
      SessionEvents events,
      Object mouse,
      int nativeButton,
      int action,
      double lines) {
    boolean playing = gameplay();
    // The button goes to `input` even outside gameplay, with the gameplay flag attached, so
    // `input` still records presses and releases made while a screen is open.
    if (nativeButton >= 0) {
      input.observeButton(nativeButton, action, playing);
    }
    if (!playing) {
      return;
    }
    Mc262Game.Size s = size.get();
    // A zero GUI size would make the scaling below divide by zero.
    if (s.guiWidth() <= 0 || s.guiHeight() <= 0) {
      return;
    }
    // Scales GUI coordinates to window pixels. Example: width 854, guiWidth 427 and scaled x 100.0
    // give x 200.
    float x = (float) ((double) read(mouseX, mouse, lastWindow) * s.width() / s.guiWidth());
    float y = (float) ((double) read(mouseY, mouse, lastWindow) * s.height() / s.guiHeight());
    if (nativeButton >= 0) {
      // Only buttons with a persisted binding are reported; action 1 is passed as pressed.
      input.mouseBinding(nativeButton).ifPresent(binding -> events.pointer(x, y, Keys.mouseButton(binding), action == 1));
    } else if (lines != 0 && Double.isFinite(lines)) {
      events.scroll(x, y, lines);
    }
  }

  List<HookSpec> table(String release, Mc262Render render) {
    ArrayList<HookSpec> specs = new ArrayList<>();
    specs.add(
        new HookSpec(
            "input-screen",
            CLIENT
                + "gui/Gui#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
            HookSpec.Site.LAST_NORMAL_RETURN,
            1,
            List.of(),
            false,
            (events, args) -> input.setScreenOpen(screenOpen.getAsBoolean())));
    // On release "26.4", partial ticks come from the HUD call's first argument; otherwise
    // `DeltaTracker` is asked with `false`.
    MethodHandle partial =
        release.equals("26.4") ? members.bind(CLIENT + "gui/GuiGraphicsExtractor#partialTicks()F",
                MemberBindings.Kind.VIRTUAL) : null;
    specs.add(
        new HookSpec(
            "quickplay-social-key",
            CLIENT + "Minecraft#tick()V",
            HookSpec.Site.ENTRY,
            1,
            List.of(),
            false,
            (events, args) -> {
              refresh();
              if (gameplay()) {
                input.beforeVanillaTick(events);
              }
            }));
    // The key callback stores its boolean result back into `args[0]`; `observeKey` runs only for
    // events `accepts` lets through.
    for (HookSpec spec : VanillaHooks.forRelease(
        release,
        (events, args) ->
            args[0] = accepts((long) args[0])
                && input.observeKey(
                    events,
                    (int) read(key, args[2]),
                    (int) args[1],
                    (int) read(modifiers, args[2]),
                    gameplay()),
        (events, args) ->
            render.hud(
                events,
                args[0],
                partial == null
                    ? (float) read(delta, args[1], false)
                    : (float) read(partial, args[0])))) {
      // The shared tick hook keeps every property except its handler. The new handler refreshes
      // first, then ticks `input` with a live gameplay check and ticks `events` with the window's
      // focus.
      if ("tick".equals(spec.id())) {
        specs.add(
            new HookSpec(
                spec.id(),
                spec.methodSymbol(),
                spec.site(),
                spec.expectedSites(),
                spec.inputs(),
                spec.required(),
                (events, args) -> {
                  refresh();
                  input.tick(events, this::gameplay);
                  events.tick((boolean) read(focused, lastWindow));
                }));
        continue;
      }
      specs.add(spec);
    }
    specs.add(
        new HookSpec(
            "pointer",
            MOUSE + "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
            HookSpec.Site.ENTRY,
            1,
            List.of(-1, 0, 1, 2),
            false,
            (events, args) -> {
              int action = (int) args[3];
              // Drops events from other windows and every action other than 0 and 1.
              if (!accepts((long) args[1]) || action != 0 && action != 1) {
                return;
              }
              int id = (int) read(button, args[2]);
              if (id >= 0) {
                mouse(events, args[0], id, action, 0);
              }
            }));
    specs.add(
        new HookSpec(
            "scroll",
            MOUSE + "onScroll(JDD)V",
            HookSpec.Site.ENTRY,
            1,
            List.of(-1, 0, 2),
            false,
            (events, args) -> {
              if (accepts((long) args[1])) {
                mouse(events, args[0], -1, 0, (double) args[2]);
              }
            }));
    // For "26.2" the focus hook also receives a handle, and the reset happens only when that
    // handle matches the window's own. Both variants reset only when focus is lost on the current
    // window.
    if (!"26.2".equals(release)) {
      specs.add(
          new HookSpec(
              "window-focus",
              WINDOW + "#onFocus(Z)V",
              HookSpec.Site.ENTRY,
              1,
              List.of(-1, 0),
              true,
              (events, args) -> {
                if (!(boolean) args[1] && window.get() == args[0]) {
                  resetInput();
                }
              }));
    } else {
    specs.add(
          new HookSpec(
              "window-focus",
              WINDOW + "#onFocus(JZ)V",
              HookSpec.Site.ENTRY,
              1,
              List.of(-1, 0, 1),
              true,
              (events, args) -> {
                if (!(boolean) args[2]
                    && window.get() == args[0]
                    && (long) read(handle, args[0]) == (long) args[1]) {
                  resetInput();
                }
              }));
    }
    // Any level change resets input on entry, before the new level is set.
    specs.add(
        new HookSpec(
            "level-change",
            CLIENT + "Minecraft#setLevel(Lnet/minecraft/client/multiplayer/ClientLevel;)V",
            HookSpec.Site.ENTRY,
            1,
            List.of(),
            true,
            (events, args) -> resetInput()));
    specs.add(
        new HookSpec(
            "resources",
            CLIENT + "ResourceLoadStateTracker#finishReload()V",
            HookSpec.Site.LAST_NORMAL_RETURN,
            1,
            List.of(),
            false,
            (events, args) -> events.resourcesReloaded()));
    specs.add(
        new HookSpec(
            "gui-submitted",
            CLIENT + "Minecraft#renderFrame(Z)V",
            HookSpec.Site.LAST_NORMAL_RETURN,
            1,
            List.of(),
            true,
            (events, args) -> render.afterSubmission()));
    return specs;
  }
}
