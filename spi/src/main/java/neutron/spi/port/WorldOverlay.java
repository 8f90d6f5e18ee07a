/*
 * Named layers of world-space drawing: publish records a layer's lines, boxes and billboard texts
 * for the current level, replacing the layer, and they are drawn every frame until cleared or the
 * level changes.
 */
package neutron.spi.port;

import java.util.function.Consumer;

/** World-space overlay layers. */
public interface WorldOverlay {

    /** Replaces the layer with what snapshot records; an empty recording removes it. */
    void publish(String layer, Consumer<Geometry> snapshot);

    /** Removes the layer. */
    void clear(String layer);

    /** Records world-space geometry; colours are ARGB, widths in pixels. */
    interface Geometry {

        void line(double x, double y, double z, double ex, double ey, double ez, int color,
                float width);

        /** A box from x, y, z to ex, ey, ez (each no less than its start). */
        void box(double x, double y, double z, double ex, double ey, double ez, int color,
                float width);

        void billboard(String text, double x, double y, double z, int color);
    }
}
