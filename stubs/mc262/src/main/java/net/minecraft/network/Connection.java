/*
 * Stand-in of the game's network connection: the address of the other end and whether it is
 * still open. It carries no packets.
 */
package net.minecraft.network;

import java.net.SocketAddress;

/** Stand-in: a connection to a server. */
public class Connection {
    private final SocketAddress address;
    private volatile boolean connected = true;

    public Connection(SocketAddress address) {
        this.address = address;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
