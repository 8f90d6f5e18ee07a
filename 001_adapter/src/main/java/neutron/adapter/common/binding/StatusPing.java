/*
 * Keeps one ServerPinger running against the server the client is connected to. tick, driven by
 * the observer that events installs, resolves the current listener's connection and remote
 * address, and replaces the pinger whenever the listener, connection, endpoint or server address
 * changes. value reports the pinger's result only to a caller holding the same listener, and -1
 * otherwise.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.function.Supplier;

import neutron.adapter.common.events.SessionTicks;
import neutron.core.net.ServerPinger;
import neutron.spi.SessionEvents;

public final class StatusPing {
    private final MethodHandle transport;
    private final MethodHandle remoteAddress;
    private final MethodHandle connected;
    private final Supplier<Object> multiplayerListener;
    private final Supplier<String> serverAddress;
    private final int protocol;
    private Object listener, connection;
    private InetSocketAddress peer;
    private String address;
    private ServerPinger worker;
    private boolean closed;

    public StatusPing(String release, MemberBindings bindings, Supplier<Object> multiplayerListener, Supplier<String> serverAddress) {
        this.multiplayerListener = multiplayerListener;
        this.serverAddress = serverAddress;
        // Each release maps to the protocol number handed to ServerPinger; an unknown release
        // fails at construction.
        protocol = switch (release) {
            case "1.20.1" -> 763;
            case "1.21.4" -> 769;
            case "1.21.11" -> 774;
            case "26.1", "26.1.1", "26.1.2" -> 775;
            case "26.2" -> 776;
            case "26.3" -> 777;
            case "26.4" -> 778;
            default -> throw new IllegalArgumentException("Unknown ping protocol for " + release);
        };
        transport = bindings.bind("net/minecraft/client/multiplayer/ClientPacketListener#getConnection()Lnet/minecraft/network/Connection;", MemberBindings.Kind.VIRTUAL);
        remoteAddress = bindings.bind("net/minecraft/network/Connection#getRemoteAddress()Ljava/net/SocketAddress;", MemberBindings.Kind.VIRTUAL);
        connected = bindings.bind("net/minecraft/network/Connection#isConnected()Z", MemberBindings.Kind.VIRTUAL);
    }

    synchronized void tick() {
        if (closed) return;
        Object current = multiplayerListener.get();
        Object network = null;
        InetSocketAddress endpoint = null;
        try {
            if (current != null) network = transport.invoke(current);
            // A pinger is started only for a connected connection whose address is a resolved
            // InetSocketAddress.
            if (network != null && (boolean) connected.invoke(network) &&
                    remoteAddress.invoke(network) instanceof InetSocketAddress socket && !socket.isUnresolved()) {
                endpoint = socket;
            }
        } catch (Throwable failure) {
            throw MemberBindings.invocationFailure(failure);
        }
        // The server address is read only when there is an endpoint to ping.
        String host = endpoint == null ? null : serverAddress.get();
        // When nothing changed, the running pinger is kept.
        if (current == listener && network == connection && Objects.equals(peer, endpoint) &&
                Objects.equals(address, host)) return;
        // The old pinger is closed before its replacement is created, so at most one runs at a
        // time.
        if (worker != null) worker.close();
        listener = current;
        connection = network;
        peer = endpoint;
        address = host;
        worker = endpoint == null ? null : new ServerPinger(endpoint, host, protocol);
    }

    public synchronized int value(Object current) {
        return current == listener && worker != null ? worker.value() : -1;
    }

    public synchronized void close() {
        // Makes later ticks no-ops, so no new pinger starts after closing.
        closed = true;
        if (worker != null) worker.close();
        worker = null;
        connection = listener = null;
        peer = null;
        address = null;
    }

    public SessionEvents events(SessionEvents target) {
        return SessionTicks.observe(target, this::tick);
    }
}
