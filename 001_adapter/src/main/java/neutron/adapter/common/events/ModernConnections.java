/*
 * Lets chosen servers through the game's blocked server check. The game asks its address check,
 * the anonymous implementation AddressCheck.createFromService builds over the blocked server
 * list, whether a server address and later its resolved address are allowed; a gate at entry of
 * both answers true itself for hosts the allow predicate accepts (see OverlayEntryPatch), so only
 * the other hosts reach the list.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ServerConnections;

/** Server connections past the blocked server list. */
public final class ModernConnections implements ServerConnections {
    private static final String RESOLVER = "net/minecraft/client/multiplayer/resolver/";
    private static final String NAME = "connections-blocked-name";
    private static final String ADDRESS = "connections-blocked-address";

    private MethodHandle addressHost, resolvedHost;
    private volatile Predicate<String> allow;

    /** Adds the two address check gates; adds nothing when the members can't be resolved. */
    public ModernConnections(Host host, MemberBindings members, List<HookSpec> specs) {
        try {
            addressHost = members.bind(RESOLVER + "ServerAddress#getHost()Ljava/lang/String;",
                    MemberBindings.Kind.VIRTUAL);
            resolvedHost = members.bind(RESOLVER + "ResolvedServerAddress#getHostName()Ljava/lang/String;",
                    MemberBindings.Kind.VIRTUAL);
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Server connections unavailable", unavailable);
            return;
        }
        var check = RESOLVER + "AddressCheck$1#isAllowed(L" + RESOLVER;
        specs.add(new HookSpec(NAME, check + "ServerAddress;)Z", HookSpec.Site.BLOCKED_HOST, 1, List.of(0), false,
                (events, args) -> allowed(args, addressHost)));
        specs.add(new HookSpec(ADDRESS, check + "ResolvedServerAddress;)Z", HookSpec.Site.BLOCKED_HOST, 1,
                List.of(0), false, (events, args) -> allowed(args, resolvedHost)));
    }

    @Override
    public void allow(Predicate<String> hosts) {
        allow = hosts;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(NAME) && hooks.active(ADDRESS);
    }

    /** {null, address}: TRUE for an accepted host, so the check answers true at once. */
    private void allowed(Object[] args, MethodHandle name) {
        var current = allow;
        if (current != null && args[1] != null && current.test((String) MemberBindings.call(name, args[1]))) {
            args[0] = Boolean.TRUE;
        }
    }
}
