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
    interface Style { }
}
