/*
 * Stand-in of the game's blocked server check: createFromService builds the check (the anonymous
 * class AddressCheck$1, whose two isAllowed methods the adapter's connection gates patch) over a
 * list of blocked host names, which the game fetches from its service and the stand-in is given.
 */
package net.minecraft.client.multiplayer.resolver;

import java.util.Collection;
import java.util.Set;

/** Stand-in: whether a server may be joined. */
public interface AddressCheck {
    boolean isAllowed(ResolvedServerAddress address);

    boolean isAllowed(ServerAddress address);

    static AddressCheck createFromService(Collection<String> blockedHosts) {
        Set<String> blocked = Set.copyOf(blockedHosts);
        return new AddressCheck() {
            @Override
            public boolean isAllowed(ResolvedServerAddress address) {
                return !blocked.contains(address.getHostName());
            }

            @Override
            public boolean isAllowed(ServerAddress address) {
                return !blocked.contains(address.getHost());
            }
        };
    }
}
