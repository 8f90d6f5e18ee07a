/*
 * Restyles the item enchantment glint: its scroll speed, texture scale, visibility and colour,
 * which may change over time. A null style hands the glint back to the game.
 */
package neutron.spi.port;

/** Enchantment glint style. */
public interface G2mGlint {

    /** Draws the glint in this style, or the game's own way for null. */
    void setStyle(Style style);

    /** How the glint is drawn. */
    interface Style {
        float speed();

        float scale();

        boolean visible();

        /** The glint colour for armor or other items, from the game's colour, at System.nanoTime. */
        int color(boolean armor, int vanilla, long nanoTime);
    }
}
