/*
 * Team View: shows teammates through the waypoint drawing.
 */
package neutron.spi.port;

import java.util.List;

/** Team view. */
public interface TeamViewAccess {

    /**
     * The other players of the current level on the local player's team, each at the top of its
     * head, interpolated to the current frame; empty without a level or player.
     */
    List<LocatorTeammates.Teammate> teammates();

    /** The waypoint drawing teammates are shown through, or null when it is unavailable. */
    WaypointAccess waypoints();
}
