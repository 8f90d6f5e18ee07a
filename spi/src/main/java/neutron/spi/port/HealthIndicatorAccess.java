/*
 * Health shown on entities as hearts. Heart names each heart icon by its sprite in the GUI atlas
 * and, for releases with one icon sheet, the x of its 9 by 9 cell there.
 */
package neutron.spi.port;

import java.util.List;
import java.util.function.Consumer;

import neutron.spi.Canvas;

/** Entity health indicators. */
public interface HealthIndicatorAccess {

    /**
     * Sets the listener given, once a frame, the living entities whose name labels the game
     * prepared in the frame before; null for none.
     */
    void onLabels(Consumer<List<Label>> listener);

    /** The health of a living entity, or null for any other entity. */
    Health health(Object entity);

    /** Draws a heart icon from the game's textures, size pixels square. */
    void heart(Canvas canvas, Heart heart, float x, float y, float size);

    /** Current, maximum and absorption health, in health points (two a heart). */
    record Health(float current, float max, float absorption) {
    }

    /**
     * A labelled entity: whether it carries a name, its health, and the world point just above
     * its head.
     */
    record Label(Object entity, boolean named, Health health, double x, double y, double z) {
    }

    /** Heart icons. */
    enum Heart {
        CONTAINER("hud/heart/container", 16),
        FULL("hud/heart/full", 52),
        HALF("hud/heart/half", 61);

        /** The sprite id in the GUI atlas. */
        public final String sprite;
        /** The cell's x in the icon sheet. */
        public final int u;

        Heart(String sprite, int u) {
            this.sprite = sprite;
            this.u = u;
        }
    }
}
