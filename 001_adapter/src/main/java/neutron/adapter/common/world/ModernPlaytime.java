/*
 * What playtime is counted against: whether a world is being played (the client has a level and
 * a local player) and, on a multiplayer server, that server's address as the client connected to
 * it. Everything is read from the client at each call.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.PlaytimeAccess;

public final class ModernPlaytime implements PlaytimeAccess {
    private static final String MC = "net/minecraft/client/Minecraft#";

    private final Object client;
    private final MethodHandle level, player, current, address;

    /** Returns null, after logging, when a member cannot be resolved on this release. */
    public static ModernPlaytime bind(Host host, MemberBindings bindings, Object client) {
        try {
            return new ModernPlaytime(bindings, client);
        } catch (UnresolvedSymbolException missing) {
            host.log("Playtime unavailable", missing);
            return null;
        }
    }

    private ModernPlaytime(MemberBindings bindings, Object client) {
        this.client = client;
        level = bindings.bind(MC + "level", MemberBindings.Kind.GET);
        player = bindings.bind(MC + "player", MemberBindings.Kind.GET);
        current = bindings.bind(MC + "getCurrentServer()Lnet/minecraft/client/multiplayer/ServerData;",
                MemberBindings.Kind.VIRTUAL);
        address = bindings.bind("net/minecraft/client/multiplayer/ServerData#ip", MemberBindings.Kind.GET);
    }

    @Override
    public boolean playing() {
        return MemberBindings.call(level, client) != null && MemberBindings.call(player, client) != null;
    }

    @Override
    public String server() {
        if (!playing()) return null;
        Object server = MemberBindings.call(current, client);
        return server == null ? null : (String) MemberBindings.call(address, server);
    }
}
