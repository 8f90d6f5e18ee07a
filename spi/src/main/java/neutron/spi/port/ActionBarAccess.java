/*
 * Restyles the action bar message drawn above the hotbar. A null style hands the drawing back to
 * the game.
 */
package neutron.spi.port;

/** Action bar style. */
public interface ActionBarAccess {

    /** Draws the action bar in this style, or the game's own way for null. */
    void setStyle(Style style);

    /** How the action bar message is drawn. */
    interface Style {
        /** The ARGB colour to draw the message in, given the game's. */
        int color(int vanilla);

        /** Whether the message is drawn with a shadow. */
        boolean shadow();

        /** The scale to draw the message at, given the GUI scale; 1 is the game's size. */
        float scale(double guiScale);
    }
}
