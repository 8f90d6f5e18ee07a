/*
 * Presentation of container screens: a dark background and a tooltip scale while a container
 * screen is open.
 */
package neutron.spi.port;

/** Container screen presentation. */
public interface InventoryPresentation {

    /** Applies the dark background flag, the centring with effects flag and the tooltip scale. */
    void apply(boolean darkBackground, boolean centerWithEffects, float tooltipScale);

    /** Returns container screens to the game's own presentation. */
    void clear();
}
