/*
 * The 1.21.11 session's screen events: the shared ModernScreenEvents, with native keys and buttons
 * made bindings through the session's ModernInput, and the draw run in a release frame on the
 * screen's GuiGraphics and reaching SessionEvents.screen. Under Fabric the screen factory itself
 * hands the draw to Fabric's screen event, so every draw that arrives here is painted.
 */
package neutron.adapter.mc12111.game;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.screen.ModernScreenEvents;
import neutron.spi.ScreenKind;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents extends ModernScreenEvents {
    private final ReleaseBackends release;

    ScreenEvents(Mc12111Game game, ModernInput input, ReleaseBackends release) {
        super(game, input::keyboardBinding, input::mouseBinding);
        this.release = release;
        // Nothing of the screens' own to reset, but registering ties the backends' resets to
        // every input reset of the hooks.
        release.onInputReset(() -> { });
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events();
        if (target != null) release.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }
}
