/*
 * Replaces the drawing of the outline around the block under the crosshair. A null renderer hands
 * the drawing back to the game.
 */
package neutron.spi.port;

/** Block selection outline. */
public interface BlockSelectionAccess {

    /** Draws the selection through this renderer, or the game's own way for null. */
    void setRenderer(Renderer renderer);

    /** Draws the block selection outline. */
    interface Renderer {
        /** The ARGB colour to draw the outline in, given the game's. */
        int color(int vanilla);

        /** The line width to draw the outline with, given the game's. */
        float width(float vanilla);

        /** The ARGB colour to fill the block's faces with; with alpha 0, the default, none are filled. */
        default int fill() {
            return 0;
        }
    }
}
