/*
 * Boss bars handed to a caller's renderer in place of the game's own drawing: each bar's name and
 * progress, drawn on a canvas of the HUD frame. While no renderer is set the game draws them.
 */
package neutron.spi.port;

import java.util.List;

import neutron.spi.Canvas;
import neutron.spi.Frame;

/** Boss bars for a custom renderer. */
public interface BossFeed {

    /** Draws boss bars through this renderer, or the game's own way for null. */
    void setRenderer(Renderer renderer);

    /** Draws the boss bars shown this frame. */
    interface Renderer {
        void draw(Canvas canvas, Frame frame, List<Bar> bars);
    }

    /** One boss bar: its name as plain text and its progress from 0 to 1. */
    record Bar(String name, float progress) { }
}
