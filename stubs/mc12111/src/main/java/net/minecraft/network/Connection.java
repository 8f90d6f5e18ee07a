/*
 * Stand-in of the game's network connection: the remote address, connected until disconnect.
 */
package net.minecraft.network;

import java.net.SocketAddress;

/** Stand-in: a connection to a server. */
public class Connection {
    private final SocketAddress remote;
    private volatile boolean connected = true;

    public Connection(SocketAddress remote) {
        this.remote = remote;
    }

    public SocketAddress getRemoteAddress() {
        return remote;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
