/*
 * Title styling: a Policy restyles the on-screen titles and subtitles, offered while the titles
 * hook is active.
 */
package neutron.spi.port;

/** Title styling. */
public interface TitleStyleAccess {

    /** Sets the policy; null restores vanilla titles. */
    void policy(Policy policy);

    /** How titles are drawn. */
    interface Policy {
        /**
         * The scale to draw the title (or, with subtitle, the subtitle) at, given the game's
         * scale for it and the GUI scale.
         */
        float scale(boolean subtitle, float vanilla, double guiScale);
    }
}
