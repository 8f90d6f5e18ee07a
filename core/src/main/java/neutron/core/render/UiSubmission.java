/*
 * The drawing contract between a UI canvas and one release's GUI renderer. A canvas turns its
 * calls into primitives in window pixels: each one carries the composed Pose (an affine map from
 * the primitive's local coordinates to pixels) and the Clip (a pixel rectangle, top-down) it was
 * recorded under. The renderer draws them in order, batching where it can; flush draws whatever it
 * still holds. rootPose is the pose the canvas starts from, which is the identity unless the
 * renderer composes inside a caller's own transform.
 */
package neutron.core.render;

import java.util.function.Consumer;

/** Receives the primitives of one canvas and draws them through the host GUI. */
public interface UiSubmission {

    /**
     * Affine map from local coordinates to window pixels: x' = xx·x + xy·y + dx and
     * y' = yx·x + yy·y + dy.
     */
    record Pose(double xx, double xy, double yx, double yy, double dx, double dy) {
        public static final Pose IDENTITY = new Pose(1, 0, 0, 1, 0, 0);

        /**
         * Builds the pixel pose of a GUI-unit matrix given by its x row (xx, xy, dx) and y row
         * (yx, yy, dy). The linear part is the same in both spaces; the translation is scaled to
         * pixels, so with scale 2 a GUI translation of 5 becomes 10 pixels.
         */
        public static Pose fromGui(double xx, double xy, double dx, double yx, double yy, double dy,
                                   double scale) {
            return new Pose(xx, xy, yx, yy, dx * scale, dy * scale);
        }

        /**
         * The pose that, applied after root, gives this one: root⁻¹ · this. A canvas pose that
         * already contains root comes back without it, so the renderer can apply root itself.
         */
        public Pose relativeTo(Pose root) {
            double det = root.xx * root.yy - root.xy * root.yx;
            // The inverse of the root's linear part; the translation is undone first.
            double ixx = root.yy / det, ixy = -root.xy / det, iyx = -root.yx / det, iyy = root.xx / det;
            double tx = dx - root.dx, ty = dy - root.dy;
            return new Pose(
                    ixx * xx + ixy * yx, ixx * xy + ixy * yy,
                    iyx * xx + iyy * yx, iyx * xy + iyy * yy,
                    ixx * tx + ixy * ty, iyx * tx + iyy * ty);
        }
    }

    /** Pixel rectangle in top-down window coordinates; right and bottom are exclusive. */
    record Clip(int left, int top, int right, int bottom) {}

    /** The pose a canvas starts from; the identity unless the renderer says otherwise. */
    default Pose rootPose() {
        return Pose.IDENTITY;
    }

    /**
     * Lets draw paint with the host's own graphics object, positioned so that its origin lands at
     * (x, y) under pose.
     */
    void nativeGui(Pose pose, Clip clip, float x, float y, Consumer<Object> draw);

    /** Fills the rectangle with one ARGB colour. */
    void fill(Pose pose, Clip clip, float x, float y, float w, float h, int argb);

    /**
     * Draws a rounded fill, ring or hue shape analytically; false when this renderer has no shape
     * path, so the caller falls back to plain primitives.
     */
    boolean analyticFill(Pose pose, Clip clip, UiFill fill);

    /** Draws a blurred shadow analytically; false when this renderer has no shape path. */
    boolean analyticShadow(Pose pose, Clip clip, UiShadow shadow);

    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a textureWidth×textureHeight texture
     * over the rectangle (x, y, w, h), tinted by the ARGB tint. texture is a handle from
     * {@link TextureStore#upload} or a host texture id.
     */
    void blit(Pose pose, Clip clip, Object texture, int textureWidth, int textureHeight, int u, int v,
              int regionWidth, int regionHeight, float x, float y, float w, float h, int tint);

    /** Draws everything still batched. */
    void flush();
}
