/*
 * GUI scales set by the caller and applied on the client thread; 0 keeps the game's own scale, so
 * setScales(0, 0) restores it.
 */
package neutron.spi.port;

/** GUI scale. */
public interface G2mGuiScale {

    /** Sets the HUD and the screen GUI scale; 0 for the game's own. */
    void setScales(int hud, int screens);
}
