/*
 * TNT labels, drawn through the HUD and world overlay hooks.
 */
package neutron.spi.port;

/** TNT fuse labels. */
public interface TntLabelAccess {

    /**
     * Replaces the labels with one over each primed TNT of the current level: the style's prefix,
     * then the fuse left in seconds. Null, or a hidden HUD, removes them. Called once a frame.
     */
    void refresh(Style style);

    /** How the labels look; colours are ARGB. */
    record Style(String prefix, int prefixColor, int color, boolean shadow, boolean background) {
    }
}
