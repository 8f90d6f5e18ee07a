/*
 * What waypoint drawing needs from the client: the world, the player, focus, the singleplayer
 * save folder and HUD visibility, and projection of world points onto the HUD. Drawing happens
 * only inside withHud.
 */
package neutron.spi.port;

import java.nio.file.Path;

import neutron.spi.Canvas;
import neutron.spi.Frame;

/** Waypoint rendering state and projection. */
public interface WaypointAccess {

    /** The current level, or null. */
    Object world();

    /** The local player, or null. */
    Object player();

    /** Whether the local player exists and is alive. */
    boolean alive();

    /** Whether the game window has focus. */
    boolean focused();

    /** The singleplayer world's folder, or null when not in singleplayer. */
    Path saveDirectory();

    /** Runs draw with the canvas and frame set for canDraw, projects and label. */
    void withHud(Canvas canvas, Frame frame, Runnable draw);

    /** Whether the HUD is hidden. */
    boolean hudHidden();

    /** Whether labels can be drawn now: inside withHud, with a ready camera. */
    boolean canDraw();

    /** Whether the point lands on screen; near also accepts points close to the camera. */
    boolean projects(double x, double y, double z, boolean near);

    /** Draws a label centred on the projected point; nothing when it does not project. */
    void label(double worldX, double worldY, double worldZ, String text, int rgb, float scale,
            boolean shadow, boolean background, boolean border, int padding, boolean icon,
            float iconScale);
}
