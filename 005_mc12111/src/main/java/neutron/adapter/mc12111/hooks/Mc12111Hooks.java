/*
 * Supplies the hook table for this release that turns the client's tick, key, mouse, HUD, focus,
 * level and resource-reload calls into session events. The constructor resolves client members
 * through MemberBindings into method handles, and read invokes them. currentWindow runs on every
 * tick and before every input to notice a changed window object, window handle or level and reset
 * input state, zoom policy and the screen reset callback. Input reaches the events only when it
 * comes from the current window while that window is focused, and gameplay input only in a world
 * with no screen open. The HUD hook is adjusted per loader.
 */
package neutron.adapter.mc12111.hooks;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.binding.MemberBindings.Kind;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.HookSpec.Site;
import neutron.adapter.common.events.VanillaHooks;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.visual.ModernZoom;
import neutron.adapter.mc12111.game.ReleaseBackends;
import neutron.spi.GameAccess;
import neutron.spi.Keys;
import neutron.spi.SessionEvents;

final class Mc12111Hooks {
  private static final String CLIENT = "net/minecraft/client/";
  private static final String MC = CLIENT + "Minecraft#";
  private static final String WINDOW = "com/mojang/blaze3d/platform/Window";
  private static final String MOUSE = CLIENT + "MouseHandler#";

  private final Object client;
  private final GameAccess game;
  private final ModernInput input;
  private final ReleaseBackends backends;
  /**
   * Each handle is bound once here; read passes the target object as the first argument, so
   * virtual calls and field getters are invoked the same way.
   */
  private final MethodHandle options,
      hideGui,
      window,
      handle,
      focused,
      level,
      physicalKey,
      modifiers,
      button,
      partial,
      screenWidth,
      screenHeight,
      width,
      height,
      xpos,
      ypos;

  /**
   * Identities seen at the last check; they start as 0 and null, so the first check whose window
   * object differs from null resets input.
   */
  private long lastWindow;
  private Object lastWindowObject;
  private Object lastLevel;
  private Runnable screenReset;
  /**
   * Package-private and possibly null; every use checks for null first.
   */
  ModernZoom zoom;

  Mc12111Hooks(
      MemberBindings bindings,
      Object client,
      GameAccess game,
      ModernInput input,
      ReleaseBackends backends) {
    this.client = client;
    this.game = game;
    this.input = input;
    this.backends = backends;
    window = bindings.bind(MC + "getWindow()L" + WINDOW + ";", Kind.VIRTUAL);
    handle = bindings.bind(WINDOW + "#handle()J", Kind.VIRTUAL);
    focused = bindings.bind(MC + "isWindowActive()Z", Kind.VIRTUAL);
    options = bindings.bind(MC + "options", Kind.GET);
    hideGui = bindings.bind(CLIENT + "Options#hideGui", Kind.GET);
    level = bindings.bind(MC + "level", Kind.GET);
    physicalKey =
        bindings.bind("net/minecraft/client/input/KeyEvent#key()I", Kind.VIRTUAL);
    modifiers =
        bindings.bind("net/minecraft/client/input/KeyEvent#modifiers()I", Kind.VIRTUAL);
    button =
        bindings.bind(
            "net/minecraft/client/input/MouseButtonInfo#button()I", Kind.VIRTUAL);
    partial =
        bindings.bind(
            "net/minecraft/client/DeltaTracker#getGameTimeDeltaPartialTick(Z)F", Kind.VIRTUAL);
    width = bindings.bind(WINDOW + "#getWidth()I", Kind.VIRTUAL);
    height = bindings.bind(WINDOW + "#getHeight()I", Kind.VIRTUAL);
    screenWidth = bindings.bind(WINDOW + "#getScreenWidth()I", Kind.VIRTUAL);
    screenHeight = bindings.bind(WINDOW + "#getScreenHeight()I", Kind.VIRTUAL);
    xpos = bindings.bind(MOUSE + "xpos()D", Kind.VIRTUAL);
    ypos = bindings.bind(MOUSE + "ypos()D", Kind.VIRTUAL);
  }

  /**
   * invokeWithArguments declares Throwable: runtime exceptions and errors pass through unchanged
   * and checked failures are wrapped in IllegalStateException.
   */
  private static Object read(MethodHandle method, Object... args) {
    try {
      return method.invokeWithArguments(args);
    } catch (RuntimeException | Error failure) {
      throw failure;
    } catch (Throwable failure) {
      throw new IllegalStateException("Cannot read GUI event", failure);
    }
  }

  /**
   * Holds one callback; a later call replaces the earlier one.
   */
  void onInputReset(Runnable reset) {
    screenReset = reset;
  }

  private void resetInput() {
    input.reset();
    if (zoom != null) zoom.resetPolicy();
    if (screenReset != null) screenReset.run();
  }

  long currentWindow() {
    var current = read(window, client);
    var id = (long) read(handle, current);
    var currentLevel = read(level, client);
    // Objects are compared by reference; any change in window object, handle or level resets once
    // and then records the new values, so the next check with the same values does nothing.
    if (current != lastWindowObject || id != lastWindow || currentLevel != lastLevel) {
      resetInput();
      lastWindowObject = current;
      lastWindow = id;
      lastLevel = currentLevel;
    }
    return id;
  }

  private boolean accepts(long id) {
    // beforeInput runs for every input, including input that is then rejected for another window
    // or lost focus.
    if (zoom != null) zoom.beforeInput();
    return currentWindow() == id && (boolean) read(focused, client);
  }

  private boolean gameplay() {
    return game.isInWorld() && !game.isScreenOpen();
  }

  private void mouse(SessionEvents events, Object mouse, int button, int action, double wheel) {
    var gameplay = gameplay();
    // Button state is recorded even outside gameplay, with the gameplay flag passed along; scroll
    // calls pass -1 and skip this.
    if (button >= 0) input.observeButton(button, action, gameplay);
    if (!gameplay) return;
    var win = read(window, client);
    var sw = (int) read(screenWidth, win);
    var sh = (int) read(screenHeight, win);
    // A zero or negative screen size returns early, before it could divide the coordinates below.
    if (sw <= 0 || sh <= 0) return;
    // Converts the cursor from screen to window units, for example xpos 640 with width 2560 and
    // screen width 1280 gives x 1280.
    var x = (float) ((double) read(xpos, mouse) * (int) read(width, win) / sw);
    var y = (float) ((double) read(ypos, mouse) * (int) read(height, win) / sh);
    if (button >= 0) {
      // Only buttons that map to a binding produce pointer events; action 1 counts as pressed and
      // any other value as released.
      input.mouseBinding(button)
          .ifPresent(
              binding -> events.pointer(x, y, Keys.mouseButton(binding), action == 1));
    } else if (wheel != 0 && Double.isFinite(wheel)) {
      events.scroll(x, y, wheel);
    }
  }

  void hud(SessionEvents events, Object graphics, Object tracker) {
    if (!(boolean) read(hideGui, read(options, client))) {
      // The partial tick is read with a false argument and passed to the HUD callback inside a
      // frame from the release backends.
      backends.withFrame(
          graphics, (float) read(partial, tracker, false), events::hud);
    }
  }

  List<HookSpec> table(String loader) {
    var specs = new ArrayList<HookSpec>();
    specs.add(
        new HookSpec(
            "quickplay-social-key",
            MC + "tick()V",
            Site.ENTRY,
            1,
            List.of(),
            false,
            (events, args) -> {
              // Refreshes the window check at tick entry, and the vanilla-tick input step runs
              // only during gameplay.
              currentWindow();
              if (gameplay()) input.beforeVanillaTick(events);
            }));
    for (var spec :
        VanillaHooks.forRelease(
            "1.21.11",
            (events, args) ->
                args[0] =
                    accepts((long) args[0])
                        && input.observeKey(
                            events,
                            (int) read(physicalKey, args[2]),
                            (int) args[1],
                            (int) read(modifiers, args[2]),
                            gameplay()),
            (events, args) -> hud(events, args[0], args[1]))) {
      // NeoForge drops the shared HUD hook, Forge re-adds it at normal returns expecting two sites
      // and not required, and other loaders keep it unchanged.
      if ("hud".equals(spec.id()) && "neoforge".equals(loader)) continue;
      if ("hud".equals(spec.id()) && "forge".equals(loader)) {
        specs.add(
            new HookSpec(
                spec.id(),
                spec.methodSymbol(),
                Site.NORMAL_RETURNS,
                2,
                spec.inputs(),
                false,
                spec.observer()));
        continue;
      }
      // The shared tick spec keeps its site and requirement but gets this observer, which checks
      // the window, ticks input with a live gameplay check and reports window focus.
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
                  currentWindow();
                  input.tick(events, this::gameplay);
                  events.tick((boolean) read(focused, client));
                }));
        continue;
      }
      specs.add(spec);
    }
    specs.add(
        new HookSpec(
            "pointer",
            MOUSE + "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
            Site.ENTRY,
            1,
            List.of(-1, 0, 1, 2),
            false,
            (events, args) -> {
              // args[1] is the window handle, args[2] the button info read through the bound
              // accessor and args[3] the action.
              if (accepts((long) args[1]))
                mouse(events, args[0], (int) read(button, args[2]), (int) args[3], 0);
            }));
    specs.add(
        new HookSpec(
            "scroll",
            MOUSE + "onScroll(JDD)V",
            Site.ENTRY,
            1,
            List.of(-1, 0, 2),
            false,
            (events, args) -> {
              // Passing -1 as the button routes the call to the scroll branch of mouse.
              if (accepts((long) args[1])) mouse(events, args[0], -1, 0, (double) args[2]);
            }));
    specs.add(
        new HookSpec(
            "window-focus",
            MC + "setWindowActive(Z)V",
            Site.ENTRY,
            1,
            List.of(0),
            true,
            (events, args) -> {
              // Losing focus resets input, and gaining it does nothing.
              if (!(boolean) args[0]) resetInput();
            }));
    specs.add(
        new HookSpec(
            "level-change",
            MC + "setLevel(Lnet/minecraft/client/multiplayer/ClientLevel;)V",
            Site.ENTRY,
            1,
            List.of(),
            true,
            (events, args) -> resetInput()));
    specs.add(
        new HookSpec(
            "resources",
            CLIENT + "ResourceLoadStateTracker#finishReload()V",
            Site.LAST_NORMAL_RETURN,
            1,
            List.of(),
            false,
            (events, args) -> events.resourcesReloaded()));
    // The returned table is an immutable copy, so later changes to specs cannot reach callers.
    return List.copyOf(specs);
  }
}
