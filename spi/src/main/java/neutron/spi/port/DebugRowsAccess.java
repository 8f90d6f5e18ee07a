/*
 * Draws the debug screen's text rows in a caller Style: the style rewrites each side's rows and
 * gives the background, label and value colours (ARGB) and the shadow. A null style hands the rows
 * back to the game.
 */
package neutron.spi.port;

import java.util.List;

/** Debug screen row style. */
public interface DebugRowsAccess {

    /** Draws the rows in this style, or the game's own way for null. */
    void setStyle(Style style);

    /** How debug rows are drawn. */
    interface Style {

        /** The rows to paint for the game's rows of one side; null or empty rows leave a gap. */
        List<String> rows(List<String> rows, boolean right);

        /** Row background; drawn only when its alpha is nonzero. */
        int background();

        /** Colour of a row, or of its label before ": ". */
        int labelColor();

        /** Colour of the value after ": ". */
        int valueColor();

        boolean shadow();
    }
}
