/*
 * The 1.21.4 session's screen events: the shared ModernScreenEvents, with the draw run in a release
 * frame on the screen's GuiGraphics and reaching SessionEvents.screen. Under Fabric the screen
 * factory itself hands the draw to Fabric's screen event, so every draw that arrives here is
 * painted. The owned screens keep no input state of their own on 1.21.4.
 */
package neutron.adapter.mc1214.game;

import java.util.OptionalInt;
import java.util.function.IntFunction;

import neutron.adapter.common.screen.ModernScreenEvents;
import neutron.spi.ScreenKind;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents extends ModernScreenEvents {
    private final ReleaseBackends release;

    /** keyboard and mouse translate native keys and buttons into bindings. */
    ScreenEvents(Mc1214Game game, IntFunction<OptionalInt> keyboard, IntFunction<OptionalInt> mouse,
            ReleaseBackends release) {
        super(game, keyboard, mouse);
        this.release = release;
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events();
        if (target != null) release.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }
}
