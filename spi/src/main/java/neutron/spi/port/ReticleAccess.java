/*
 * Custom crosshair: each crosshair draw goes to the current Renderer, and the vanilla crosshair
 * is skipped when it drew. opacity is the zoom fade where a zoom mod supplies one.
 */
package neutron.spi.port;

import neutron.spi.Canvas;
import neutron.spi.Frame;

/** Custom crosshair drawing. */
public interface ReticleAccess {

    /** Sets the renderer; null draws the vanilla crosshair. */
    void setRenderer(Renderer renderer);

    /** The crosshair opacity, 0 to 1. */
    float opacity();

    /** Draws the crosshair. */
    @FunctionalInterface
    interface Renderer {

        /** Draws; true replaces the vanilla crosshair. moving is the player's horizontal motion. */
        boolean draw(Canvas canvas, Frame frame, boolean thirdPerson, boolean moving);
    }
}
