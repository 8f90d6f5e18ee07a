/*
 * Adds zoom to the modern client. bind constructs the instance and appends its hook specs to the
 * caller's list, and those hooks then work on shared state. The frame hook counts frames and
 * stamps the time, the world hook rewrites the camera's field of view through the optional
 * ModernWorldFov and the current Policy, the turn and scroll hooks adjust mouse input, and the
 * screen hook clears held input. available reports whether the required hooks went live, and
 * inputContext tells callers when the player may zoom.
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

/** Modern-version-specific zoom hooks and input context. */
public final class Zoom26 implements CameraZoomAccess {
  private static final String MC = "net/minecraft/client/Minecraft" + "#";
  private static final String GUI = "net/minecraft/client/gui/Gui" + "#";
  private static final String CAMERA = "net/minecraft/client/Camera" + "#";
  private static final String MOUSE = "net/minecraft/client/MouseHandler" + "#";
  /**
   * Names that must all be active for zoom to be available. zoom-turn is absent on purpose of this
   * list, since without it only sensitivity scaling is lost.
   */
  static final List<String> REQUIRED =
      List.of("zoom-frame", "zoom-world", "zoom-scroll", "zoom-screen", "window-focus", "level-change", "key", "pointer", "tick");
  private final Supplier<Object> gameplayPlayer;
  private final Object minecraft;
  private final MethodHandle scope;
  private final MethodHandle panorama;
  private final MethodHandle gui;
  private final MethodHandle overlay;
  /**
   * Set during available from whether zoom-turn is active.
   */
  private boolean sensitivityScaling;
  /**
   * Frame count and the nanoTime of the latest renderFrame entry, both handed to
   * policy.worldDegrees.
   */
  private long frame;
  private long nanos;
  private Policy policy;
  private ModernWorldFov fov;

  public ModernWorldFov fov() {
    return fov;
  }

  /**
   * Must be called after construction; until then fov is null and the world hook relies on the
   * policy alone.
   */
  public void bindFov(Host host, MemberBindings bindings, List<HookSpec> specs) {
    fov = ModernWorldFov.bind(host, bindings, minecraft, specs);
  }

  private Zoom26(MemberBindings bindings, Supplier<Object> gameplayPlayer, Object minecraft, boolean guiOwnsScreen) {
    this.gameplayPlayer = gameplayPlayer;
    this.minecraft = minecraft;
    scope = bindings.bind("net/minecraft/world/entity/player/Player" + "#" + "isScoping()Z", MemberBindings.Kind.VIRTUAL);
    panorama = bindings.bind(CAMERA + "isPanoramicMode()Z", MemberBindings.Kind.VIRTUAL);
    // When Gui owns the screen, the overlay is read from Gui through this getter; otherwise gui
    // stays null and the overlay comes from Minecraft.
    gui = guiOwnsScreen ? bindings.bind(MC + "gui", MemberBindings.Kind.GET) : null;
    overlay =
        bindings.bind(
            (guiOwnsScreen ? GUI + "overlay" : MC + "getOverlay")
                + "()Lnet/minecraft/client/gui/screens/Overlay;",
            MemberBindings.Kind.VIRTUAL);
  }

  /**
   * An unresolved member is logged and turns into a null return; in that case no hooks are added
   * to specs.
   */
  public static Zoom26 bind(
      Host host,
      MemberBindings bindings,
      Object minecraft,
      Supplier<Object> gameplayPlayer,
      Runnable clearHeld,
      boolean guiOwnsScreen,
      List<HookSpec> specs) {
    try {
      var zoom = new Zoom26(bindings, gameplayPlayer, minecraft, guiOwnsScreen);
      specs.addAll(zoom.hooks(clearHeld, guiOwnsScreen));
      return zoom;
    } catch (UnresolvedSymbolException failure) {
      host.log("Zoom unavailable", failure);
      return null;
    }
  }

  List<HookSpec> hooks(Runnable clearHeld, boolean guiOwnsScreen) {
    return List.of(
        new HookSpec("zoom-frame", MC + "renderFrame(Z)V", HookSpec.Site.ENTRY, 1, List.of(), false,
            (self, arguments) -> {
              frame++;
              nanos = System.nanoTime();
            }),
        new HookSpec("zoom-world", CAMERA + "update(Lnet/minecraft/client/DeltaTracker;)V", HookSpec.Site.ZOOM_WORLD_26,
            1, List.of(), false, (self, arguments) -> {
              // Leaves the angle untouched when neither a policy nor an enabled fov is present, or
              // when the camera (argument 1) is in panoramic mode.
              if ((policy == null && (fov == null || !fov.enabled())) || (boolean) read(panorama, arguments[1])) {
                return;
              }
              var degrees = (double) arguments[0];
              if (fov != null) {
                // The fov adjustment runs first, so the policy scales the already-adjusted angle.
                degrees = fov.degrees(degrees, arguments[1]);
              }
              arguments[0] = policy == null ? degrees : policy.worldDegrees(degrees, frame, nanos);
            }),
        new HookSpec("zoom-turn", MOUSE + "turnPlayer(D)V", HookSpec.Site.ZOOM_TURN_26, 1, List.of(), false,
            (self, arguments) -> {
              if (policy != null) {
                // Mouse delta is replaced with the policy's scaled value only while a policy is
                // set.
                arguments[0] = policy.sensitivity((double) arguments[0]);
              }
            }),
        new HookSpec("zoom-scroll", MOUSE + "onScroll(JDD)V", HookSpec.Site.ZOOM_SCROLL_26, 1, List.of(), false,
            (self, arguments) -> {
              // When the policy consumes the vertical scroll, it is zeroed so the game does not
              // also act on it.
              if (policy != null && policy.consumeVertical((double) arguments[0])) {
                arguments[0] = 0.0;
              }
            }),
        new HookSpec("zoom-screen", (guiOwnsScreen ? GUI : MC) + "setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
            HookSpec.Site.ENTRY, 1, List.of(), false, (self, arguments) -> {
              // Any screen change while zoom has a policy releases held input and resets the
              // policy.
              if (policy != null) {
                clearHeld.run();
                reset();
              }
            }));
  }

  @Override
  public boolean available(HookInstaller hooks) {
    // Recorded before the all-match check, so it is correct even when the result is false.
    sensitivityScaling = hooks.active("zoom-turn");
    return REQUIRED.stream().allMatch(hooks::active);
  }

  @Override
  public boolean supportsSensitivityScaling() {
    return sensitivityScaling;
  }

  @Override
  public Object inputContext() {
    var player = gameplayPlayer.get();
    // Yields the player only when one exists, it is not scoping, and no overlay is shown;
    // otherwise null.
    return player != null && !(boolean) read(scope, player)
            && read(overlay, gui == null ? minecraft : read(gui, minecraft)) == null
        ? player
        : null;
  }

  @Override
  public void reset() {
    if (policy != null) {
      policy.reset();
    }
  }

  @Override
  public void setPolicy(Policy next) {
    // The outgoing policy is reset before being replaced; reset does nothing when there is none.
    reset();
    policy = next;
  }

  /**
   * Unchecked failures pass through unchanged; checked ones are wrapped in IllegalStateException,
   * so hook lambdas need no throws clause.
   */
  private static Object read(MethodHandle method, Object receiver) {
    try {
      return method.invoke(receiver);
    } catch (RuntimeException | Error failure) {
      throw failure;
    } catch (Throwable failure) {
      throw new IllegalStateException(failure);
    }
  }
}
