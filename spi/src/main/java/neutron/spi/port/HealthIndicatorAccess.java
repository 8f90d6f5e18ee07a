/*
 * Health shown on entities as hearts. Heart names each heart icon by its sprite in the GUI atlas
 * and, for releases with one icon sheet, the x of its 9 by 9 cell there.
 */
package neutron.spi.port;

/** Entity health indicators. */
public interface HealthIndicatorAccess {

    /** Heart icons. */
    enum Heart {
        CONTAINER("hud/heart/container", 16),
        FULL("hud/heart/full", 52),
        HALF("hud/heart/half", 61);

        /** The sprite id in the GUI atlas. */
        public final String sprite;
        /** The cell's x in the icon sheet. */
        public final int u;

        Heart(String sprite, int u) {
            this.sprite = sprite;
            this.u = u;
        }
    }
}
