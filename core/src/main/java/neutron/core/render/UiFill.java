/*
 * One analytic fill in local canvas pixels: a rectangle with rounded corners of the given radius,
 * drawn solid, or as a ring of ringWidth along its edge, or with the colour replaced by the hue
 * around the centre (a colour wheel; with ring, a hue ring). The shape renderers pack these values
 * into vertex attributes and the shape shader evaluates the edge per pixel.
 */
package neutron.core.render;

/** Parameters of one rounded fill, ring or hue shape. */
public final class UiFill {
    public final float left, top, width, height;
    /** Corner radius; the shader clamps it to half the shorter side. */
    public final float radius;
    public final int argb;
    /** Draws only the band of ringWidth inside the edge instead of the whole shape. */
    public final boolean ring;
    public final float ringWidth;
    /** Colours each pixel by its angle around the centre; argb then gives only the alpha. */
    public final boolean hue;

    public UiFill(float left, float top, float width, float height, float radius, int argb,
                  boolean ring, float ringWidth, boolean hue) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.argb = argb;
        this.ring = ring;
        this.ringWidth = ringWidth;
        this.hue = hue;
    }
}
