/*
 * An icon for a crosshair target, drawn at a point on a canvas.
 */
package neutron.spi.port;

import neutron.spi.Canvas;

/** A target icon. */
@FunctionalInterface
public interface TargetIcon {

    /** Draws the icon with its top left at x, y. */
    void draw(Canvas canvas, float x, float y);

    /** Something that has an icon. */
    interface Source {

        /** The icon, or null. */
        TargetIcon icon();
    }
}
