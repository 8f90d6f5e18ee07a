/*
 * An axis-aligned rectangle in GUI units: left, top, width and height. Coordinates may be
 * fractional (a layout can centre things on half units); callers that place game widgets cast
 * them to whole units.
 */
package neutron.core.portable.ui;

/** A rectangle: x, y, width, height. */
public final class PixelRect {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public PixelRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when the point lies inside: left and top edges included, right and bottom excluded. */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    @Override
    public String toString() {
        return "PixelRect[" + x + ", " + y + ", " + width + "x" + height + "]";
    }
}
