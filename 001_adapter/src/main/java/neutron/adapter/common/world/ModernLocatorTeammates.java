/*
 * Lists the local player's teammates for the locator bar: the other players of the current level
 * that the local player is allied to (on the same scoreboard team), each with its scoreboard name,
 * its team colour and the position of its feet. Level and player are read at each call. allies
 * and teammate are shared with ModernTeamView, which places teammates differently.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.LocatorTeammates;

public final class ModernLocatorTeammates implements LocatorTeammates {
    private static final String ENTITY = "net/minecraft/world/entity/Entity#";

    private final Supplier<?> level;
    private final Supplier<?> player;
    private final MethodHandle players, allied, name, color, x, y, z;

    /** Returns null, after logging, when a member cannot be resolved on this release. */
    public static ModernLocatorTeammates bind(Host host, MemberBindings bindings, Supplier<?> level,
            Supplier<?> player) {
        try {
            return new ModernLocatorTeammates(bindings, level, player);
        } catch (UnresolvedSymbolException missing) {
            host.log("Locator teammates unavailable", missing);
            return null;
        }
    }

    ModernLocatorTeammates(MemberBindings bindings, Supplier<?> level, Supplier<?> player) {
        this.level = level;
        this.player = player;
        players = bindings.bind("net/minecraft/client/multiplayer/ClientLevel#players()Ljava/util/List;",
                MemberBindings.Kind.VIRTUAL);
        allied = bindings.bind(ENTITY + "isAlliedTo(Lnet/minecraft/world/entity/Entity;)Z",
                MemberBindings.Kind.VIRTUAL);
        name = bindings.bind(ENTITY + "getScoreboardName()Ljava/lang/String;", MemberBindings.Kind.VIRTUAL);
        color = bindings.bind(ENTITY + "getTeamColor()I", MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(ENTITY + "getX()D", MemberBindings.Kind.VIRTUAL);
        y = bindings.bind(ENTITY + "getY()D", MemberBindings.Kind.VIRTUAL);
        z = bindings.bind(ENTITY + "getZ()D", MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public List<Teammate> teammates() {
        List<Teammate> found = new ArrayList<>();
        for (Object mate : allies()) {
            found.add(teammate(mate, (double) MemberBindings.call(x, mate),
                    (double) MemberBindings.call(y, mate), (double) MemberBindings.call(z, mate)));
        }
        return found;
    }

    /** The player entities of the current level, other than the local player, allied to it. */
    List<Object> allies() {
        Object world = level.get();
        Object self = player.get();
        List<Object> found = new ArrayList<>();
        if (world == null || self == null) return found;
        for (Object other : (List<?>) MemberBindings.call(players, world)) {
            if (other != self && (Boolean) MemberBindings.call(allied, self, other)) found.add(other);
        }
        return found;
    }

    /** The teammate entry for a player at the given point; the colour drops any alpha. */
    Teammate teammate(Object mate, double px, double py, double pz) {
        return new Teammate((String) MemberBindings.call(name, mate),
                (Integer) MemberBindings.call(color, mate) & 0xFFFFFF, px, py, pz);
    }
}
