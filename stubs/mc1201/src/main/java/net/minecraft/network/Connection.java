/*
 * Stand-in of the game's network connection: the remote address it was made to (none when it
 * isn't connected), connected until disconnect.
 */
package net.minecraft.network;

import java.net.SocketAddress;

/** Stand-in: a network connection. */
public class Connection {
    private final SocketAddress remote;
    private volatile boolean open;

    public Connection(SocketAddress remote) {
        this.remote = remote;
        open = remote != null;
    }

    public SocketAddress getRemoteAddress() {
        return remote;
    }

    public boolean isConnected() {
        return open;
    }

    public void disconnect() {
        open = false;
    }
}
