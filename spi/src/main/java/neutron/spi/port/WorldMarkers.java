/*
 * World markers: labels placed at world points, redrawn through onDraw on each refresh, the
 * crosshair target as a Point, local chat messages and a chime.
 */
package neutron.spi.port;

import neutron.spi.HookInstaller;

/** World-space text markers. */
public interface WorldMarkers {

    /** Whether the world overlay, key, pointer and tick hooks are active. */
    boolean available(HookInstaller hooks);

    /** The current level, or null. */
    Object world();

    /** Whether the game window has focus. */
    boolean focused();

    /** The block or entity under the crosshair, or null. */
    Point target();

    /** Shows a message in the local chat. */
    void localMessage(String text);

    /** Plays a chime at the volume. */
    void ding(float volume);

    /** Sets the callback that places labels on each refresh; null removes them and stops chimes. */
    void onDraw(Runnable callback);

    /** Runs the draw callback, replacing every label with the ones it places. */
    void refresh();

    /** Places a label at the point; only inside the draw callback. */
    void label(double x, double y, double z, String text, int color, float scale, boolean shadow,
            int bg);

    /** Places a label at the point, set off from the face hit; only inside the draw callback. */
    void label(Point hit, String text, int color, float scale, boolean shadow, int bg);

    /** A world point; nx, ny, nz are the step of the block face hit, 0 for entities. */
    final class Point {
        public final double x, y, z;
        public final int nx, ny, nz;

        public Point(double x, double y, double z) {
            this(x, y, z, 0, 0, 0);
        }

        public Point(double x, double y, double z, int nx, int ny, int nz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }
    }
}
