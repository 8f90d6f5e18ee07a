/*
 * One analytic drop shadow in local canvas pixels: the rectangle (x, y, width, height) blurred by
 * blur pixels on every side, black at the given alpha (0..1) in its middle and fading to nothing
 * blur pixels outside its edge.
 */
package neutron.core.render;

/** Parameters of one blurred rectangle shadow. */
public final class UiShadow {
    public final float x, y, width, height;
    public final float blur;
    public final float alpha;

    public UiShadow(float x, float y, float width, float height, float blur, float alpha) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.blur = blur;
        this.alpha = alpha;
    }
}
