/*
 * Stand-in of the game's resolved server address: the host name and the socket address it
 * resolved to.
 */
package net.minecraft.client.multiplayer.resolver;

import java.net.InetSocketAddress;

/** Stand-in: a resolved server address. */
public interface ResolvedServerAddress {
    String getHostName();

    InetSocketAddress asInetSocketAddress();

    static ResolvedServerAddress from(InetSocketAddress address) {
        return new ResolvedServerAddress() {
            @Override
            public String getHostName() {
                return address.getHostString();
            }

            @Override
            public InetSocketAddress asInetSocketAddress() {
                return address;
            }
        };
    }
}
