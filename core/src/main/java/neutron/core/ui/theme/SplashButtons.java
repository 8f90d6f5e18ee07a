/*
 * Draws the game's buttons on a themed loading screen. Each button is moved onto the slot the
 * themed layout gives it, so a click lands where it is drawn; its first rectangle is remembered the
 * first time, and restore puts every moved button back there. Reading and moving a button go
 * through the two functions the caller supplies, since buttons are game objects.
 */
package neutron.core.ui.theme;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import neutron.core.portable.ui.PixelRect;
import neutron.spi.Canvas;

/** Themed drawing and placement of a loading screen's buttons. */
public final class SplashButtons {
    private final Function<Object, PixelRect> rect;
    private final BiConsumer<Object, PixelRect> move;
    private final Map<Object, PixelRect> original = new IdentityHashMap<>();

    public SplashButtons(Function<Object, PixelRect> rect, BiConsumer<Object, PixelRect> move) {
        this.rect = rect;
        this.move = move;
    }

    /** Moves button onto bounds (remembering where it was) and draws it themed. */
    public void draw(Canvas canvas, MenuStyle style, Object button, String label, PixelRect bounds,
                     boolean hovered) {
        original.computeIfAbsent(button, rect);
        move.accept(button, bounds);
        ThemeScreens.button(canvas, style, bounds, label, hovered, true);
    }

    /** Puts every moved button back where it was. */
    public void restore() {
        original.forEach(move);
        original.clear();
    }
}
