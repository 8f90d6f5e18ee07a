/*
 * Stand-in of the game's server address as entered: a host and a port.
 */
package net.minecraft.client.multiplayer.resolver;

/** Stand-in: an unresolved server address. */
public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
