/*
 * The top resource pack the player selected (or the server's, unless ignored), described by its
 * name, its description and an icon that can be drawn while the pack assets still hold it.
 */
package neutron.spi.port;

import neutron.spi.Canvas;

/** The top selected resource pack. */
public interface SelectedPackAccess {

    /** The top pack, or null when none qualifies; ignoreServerPack skips a server pack. */
    Pack topPack(boolean ignoreServerPack);

    /** A resource pack. */
    interface Pack {

        /** The pack's title. */
        String name();

        /** The pack's description. */
        String description();

        /** Whether the pack's icon is available. */
        boolean hasIcon();

        /** Draws the icon as a square of the given side; nothing without one. */
        void drawIcon(Canvas canvas, float x, float y, float side);
    }
}
