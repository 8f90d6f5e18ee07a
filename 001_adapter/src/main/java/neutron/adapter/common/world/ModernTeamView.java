/*
 * Team View: the local player's teammates placed for drawing above their heads. The teammates are
 * the ones the locator bar lists (ModernLocatorTeammates over the client's level and player), but
 * each is placed at the top of its bounding box at its position interpolated to the current
 * frame's partial tick, so labels follow smoothly. They are drawn through the waypoint drawing
 * this was bound with, which may be null when waypoints could not be bound.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.LocatorTeammates;
import neutron.spi.port.TeamViewAccess;
import neutron.spi.port.WaypointAccess;

public final class ModernTeamView implements TeamViewAccess {
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String PHYS = "net/minecraft/world/phys/";

    private final Object client;
    private final WaypointAccess waypoints;
    private final ModernLocatorTeammates mates;
    private final MethodHandle delta, partial, position, height, x, y, z;

    /** Returns null, after logging, when a member cannot be resolved on this release. */
    public static ModernTeamView bind(Host host, MemberBindings bindings, Object client,
            WaypointAccess waypoints) {
        try {
            return new ModernTeamView(bindings, client, waypoints);
        } catch (UnresolvedSymbolException missing) {
            host.log("Team View unavailable", missing);
            return null;
        }
    }

    private ModernTeamView(MemberBindings bindings, Object client, WaypointAccess waypoints) {
        this.client = client;
        this.waypoints = waypoints;
        MethodHandle level = bindings.bind(MC + "level", MemberBindings.Kind.GET);
        MethodHandle player = bindings.bind(MC + "player", MemberBindings.Kind.GET);
        mates = new ModernLocatorTeammates(bindings, () -> MemberBindings.call(level, client),
                () -> MemberBindings.call(player, client));
        delta = bindings.bind(MC + "getDeltaTracker()Lnet/minecraft/client/DeltaTracker;",
                MemberBindings.Kind.VIRTUAL);
        partial = bindings.bind("net/minecraft/client/DeltaTracker#getGameTimeDeltaPartialTick(Z)F",
                MemberBindings.Kind.VIRTUAL);
        position = bindings.bind("net/minecraft/world/entity/Entity#getPosition(F)L" + PHYS + "Vec3;",
                MemberBindings.Kind.VIRTUAL);
        height = bindings.bind("net/minecraft/world/entity/Entity#getBbHeight()F",
                MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(PHYS + "Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind(PHYS + "Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind(PHYS + "Vec3#z", MemberBindings.Kind.GET);
    }

    @Override
    public List<LocatorTeammates.Teammate> teammates() {
        List<LocatorTeammates.Teammate> found = new ArrayList<>();
        List<Object> allies = mates.allies();
        if (allies.isEmpty()) return found;
        float tick = (Float) MemberBindings.call(partial, MemberBindings.call(delta, client), true);
        for (Object mate : allies) {
            Object at = MemberBindings.call(position, mate, tick);
            found.add(mates.teammate(mate, (double) MemberBindings.call(x, at),
                    (double) MemberBindings.call(y, at) + (Float) MemberBindings.call(height, mate),
                    (double) MemberBindings.call(z, at)));
        }
        return found;
    }

    @Override
    public WaypointAccess waypoints() {
        return waypoints;
    }
}
