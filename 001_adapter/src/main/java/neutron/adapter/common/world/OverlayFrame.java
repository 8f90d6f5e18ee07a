/*
 * One render pass of the world overlay as its recorded commands see it. The release's overlay
 * backend implements it: on buffered releases over the frame's buffer source and pose, on gizmo
 * releases over the gizmo collection open while the pass runs. Every point is in world
 * coordinates and every colour ARGB; each call may throw what the game's members throw.
 */
package neutron.adapter.common.world;

interface OverlayFrame {

    void line(double x, double y, double z, double ex, double ey, double ez, int color, float width)
            throws Throwable;

    /** The box from x, y, z to ex, ey, ez, as outlines width pixels wide. */
    void box(double x, double y, double z, double ex, double ey, double ez, int color, float width)
            throws Throwable;

    /** Text that faces the camera, centred on the point. */
    void billboard(String text, double x, double y, double z, int color) throws Throwable;

    /** Fills the quad whose four corners ({x, y, z} each) are given in drawing order. */
    void quad(QuadBindings quads, double[][] corners, int color) throws Throwable;

    /**
     * Text facing the camera, centred horizontally on at ({x, y, z}), one text pixel being unit
     * world units; label supplies the scale member on gizmo releases.
     */
    void text(MarkerLabel label, String text, double[] at, int color, float unit) throws Throwable;
}
