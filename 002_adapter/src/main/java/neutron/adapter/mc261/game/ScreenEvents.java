/*
 * The 26.1 session's screen events: the shared ModernScreenEvents, with the draw run in a release
 * frame on the screen's graphics extractor and reaching SessionEvents.screen. Under Fabric the
 * release's Fabric screen event draws the screens once "screen" is active there, and the screen's
 * own draw then does nothing. The owned screens keep no input state of their own on 26.1.
 */
package neutron.adapter.mc261.game;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import neutron.adapter.common.screen.ModernScreenEvents;
import neutron.spi.ScreenKind;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents extends ModernScreenEvents {
    private final ReleaseBackends release;
    private Supplier<Object> currentScreen;
    private Predicate<ScreenKind> current;
    /** keyboard and mouse translate native keys and buttons into bindings. */
    ScreenEvents(Mc261Game game, IntFunction<OptionalInt> keyboard, IntFunction<OptionalInt> mouse,
            ReleaseBackends release) {
        super(game, keyboard, mouse);
        this.release = release;
        // Nothing of the screens' own to reset, but registering ties the backends' resets to
        // every input reset of the hooks.
        release.onInputReset(null);
    }

    /**
     * Gives the game's current screen and the factory's test of which kind it is, and registers
     * the Fabric draw of the owned screens with the release.
     */
    void bindScreens(Supplier<Object> currentScreen, Predicate<ScreenKind> current) {
        this.currentScreen = Objects.requireNonNull(currentScreen);
        this.current = Objects.requireNonNull(current);
        release.ownedScreenEvents(currentScreen, (screen, graphics, x, y, ticks) -> {
            var kind = kindOf(screen);
            if (kind != null) paint(kind, graphics, x, y, ticks);
        });
    }

    /** The kind of screen when it is the game's current screen and one of the factory's. */
    private ScreenKind kindOf(Object screen) {
        if (screen == null || screen != currentScreen.get()) return null;
        for (var kind : ScreenKind.values()) {
            if (current.test(kind)) return kind;
        }
        return null;
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        if (!release.hooks().active("screen")) paint(kind, graphics, mouseX, mouseY, ticks);
    }

    private void paint(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events();
        if (target != null) release.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }
}
