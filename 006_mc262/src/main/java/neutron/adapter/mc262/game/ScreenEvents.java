/*
 * The 26.2 session's screen events: the shared ModernScreenEvents, with the draw run in a release
 * frame on the screen's graphics object and reaching SessionEvents.screen (the key hook offers each
 * press to consumeNativeKey first, which is how the caller takes one). Under Fabric the release's
 * Fabric screen event draws the screens once "screen" is active there, and the screen's own draw
 * then does nothing.
 *
 * On the SDL releases (a TextFocus given) the window's text input is started while a text field of
 * one of these screens has focus (the caller's textFocused, asked on each draw and whenever the
 * game asks the screen), since the game starts it only for its own text fields; losing the focus,
 * a closed screen or an input reset (registered with the release's hooks, and run on restore)
 * stops it again.
 */
package neutron.adapter.mc262.game;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import neutron.adapter.common.binding.ModernGame;
import neutron.adapter.common.input.TextFocus;
import neutron.adapter.common.screen.ModernScreenEvents;
import neutron.spi.ScreenKind;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents extends ModernScreenEvents {
    private final ReleaseBackends release;
    private final TextFocus focus;
    private Supplier<Object> currentScreen;
    private Predicate<ScreenKind> current;
    /** Whether this object started the window's text input and has not stopped it since. */
    private boolean typing;

    /**
     * keyboard and mouse translate native keys and buttons into bindings; focus is null where the
     * game needs no text input started (26.2).
     */
    ScreenEvents(Mc262Game game, IntFunction<OptionalInt> keyboard, IntFunction<OptionalInt> mouse,
            ReleaseBackends release, TextFocus focus) {
        super(() -> {
            var size = game.size();
            return new ModernGame.Size(size.width(), size.height(), size.guiWidth(), size.guiHeight());
        }, keyboard, mouse);
        this.release = release;
        this.focus = focus;
        release.onInputReset(this::resetInput);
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

    /** Stops the text input this object started. */
    void resetInput() {
        if (typing) {
            typing = false;
            focus.set(false);
        }
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        if (!release.hooks().active("screen")) paint(kind, graphics, mouseX, mouseY, ticks);
    }

    private void paint(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events();
        if (target == null) return;
        inputCaptured(kind);
        release.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }

    @Override
    public boolean inputCaptured(ScreenKind kind) {
        boolean focused = super.inputCaptured(kind);
        if (focus != null && focused != typing) {
            typing = focused;
            focus.set(focused);
        }
        return focused;
    }

    @Override
    public void closed(ScreenKind kind) {
        resetInput();
        super.closed(kind);
    }
}
