/*
 * Stand-in of the game's waypoint list on the client: the waypoints the server tracks for the
 * player, by id.
 */
package net.minecraft.client.waypoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/** Stand-in: the tracked waypoints. */
public class ClientWaypointManager {
    private final Map<UUID, Vec3> waypoints = new ConcurrentHashMap<>();

    public void trackWaypoint(UUID id, Vec3 position) {
        waypoints.put(id, position);
    }

    public void untrackWaypoint(UUID id) {
        waypoints.remove(id);
    }

    public boolean hasWaypoints() {
        return !waypoints.isEmpty();
    }
}
