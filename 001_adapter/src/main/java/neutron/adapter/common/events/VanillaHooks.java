/*
 * Builds the three common hooks for a release: tick at every normal return, key press as a gate,
 * and HUD render at the last normal return. Each target descriptor is chosen by release, and an
 * unknown release throws IllegalArgumentException.
 */
package neutron.adapter.common.events;

import java.util.List;

/** Vanilla hook points for the tick, key, and HUD signals. */
public final class VanillaHooks {
  private static final String CLIENT = "net/minecraft/client/";

  private VanillaHooks() {}

  public static List<HookSpec> forRelease(
      String release, HookSpec.Observer keySlow, HookSpec.Observer hudMixin) {
    // The index list passed to each HookSpec below holds 0 through n-1 for the n parameters of its
    // target: five for the legacy (JIIII) keyPress and three for the KeyEvent form.
    boolean legacyKey = release.equals("1.20.1") || release.equals("1.21.4");
    String keyParameters = legacyKey ? "(JIIII)V" : "(JILnet/minecraft/client/input/KeyEvent;)V";
    String gui = CLIENT + "gui/";
    String hud = switch (release) {
      case "1.20.1" -> gui + "Gui#render(L" + gui + "GuiGraphics;F)V";
      case "1.21.4", "1.21.11" -> gui + "Gui#render(L" + gui + "GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V";
      // Only 26.4 uses a single-parameter extractRenderState, hence its one-entry list below. 26.2
      // and 26.3 target Hud, while 26.1.x targets Gui.
      case "26.4" -> gui + "Hud#extractRenderState(L" + gui + "GuiGraphicsExtractor;)V";
      case "26.1", "26.1.1", "26.1.2", "26.2", "26.3" -> gui
          + (release.equals("26.2") || release.equals("26.3") ? "Hud" : "Gui")
          + "#extractRenderState(L" + gui
          + "GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V";
      default -> throw new IllegalArgumentException("unsupported release " + release);
    };
    return List.of(
        new HookSpec("tick", CLIENT + "Minecraft#tick()V", HookSpec.Site.NORMAL_RETURNS, 1, List.of(), true,
            (events, args) -> events.tick()),
        new HookSpec("key", CLIENT + "KeyboardHandler#keyPress" + keyParameters, HookSpec.Site.KEY_GATE, 1,
            legacyKey ? List.of(0, 1, 2, 3, 4) : List.of(0, 1, 2), true, keySlow),
        new HookSpec("hud", hud, HookSpec.Site.LAST_NORMAL_RETURN, 1, release.equals("26.4")
            ? List.of(0) : List.of(0, 1), true, hudMixin));
  }
}
