/*
 * Teammates for the locator bar, read from the current level and local player.
 */
package neutron.spi.port;

import java.util.List;

/** Locator teammates. */
public interface LocatorTeammates {

    /**
     * The other players of the current level on the local player's team, each at its feet; empty
     * without a level or player.
     */
    List<Teammate> teammates();

    /** A teammate: its name, its team colour as RGB, and a point of it in world coordinates. */
    record Teammate(String name, int rgb, double x, double y, double z) {
    }
}
