/*
 * Tab list styling, offered only while its hooks are attached and available.
 */
package neutron.spi.port;

/** Tab list styling. */
public interface TabStyleAccess {

    /** Sets the style, or null for the game's own tab list. */
    void setStyle(Style style);

    /** How the tab list is drawn. */
    interface Style {

        /** Whether the header is shown. */
        boolean header();

        /** Whether the footer is shown. */
        boolean footer();

        /** A background fill colour (ARGB) in place of the game's. */
        int background(int vanilla);

        /** Whether player heads are shown, from the game's answer. */
        boolean heads(boolean vanilla);

        /** Whether the ping is drawn as a number instead of the signal icon. */
        boolean numericPing();

        /** The factor the whole list is drawn at; 1 draws it as the game does. */
        float scale();
    }
}
