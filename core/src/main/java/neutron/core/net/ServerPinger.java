/*
 * Measures the latency to a game server the way the multiplayer server list does, on a daemon
 * thread of its own: every few seconds it opens a socket to the endpoint and runs the status
 * exchange of the public protocol (handshake with next state 1 and a status request, then the
 * status response, then a ping carrying a long that the server echoes in its pong). The time from
 * ping to pong, in milliseconds, is what value reports; -1 before the first answer and after a
 * failed exchange. close stops the thread and closes any socket still open.
 */
package neutron.core.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Status-ping latency of one server, refreshed in the background. */
public final class ServerPinger implements AutoCloseable {
    private static final int TIMEOUT_MS = 5_000;
    private static final long INTERVAL_MS = 5_000;
    /** Larger status responses are refused rather than buffered. */
    private static final int MAX_PACKET = 1 << 21;

    private final InetSocketAddress endpoint;
    private final String host;
    private final int protocol;
    private final Thread worker;
    private volatile int latency = -1;
    private volatile boolean closed;
    private Socket open;

    /**
     * Starts pinging endpoint; address is the server address as the player entered it (its host
     * goes into the handshake, the endpoint's own host when null) and protocol the game's protocol
     * number.
     */
    public ServerPinger(InetSocketAddress endpoint, String address, int protocol) {
        this.endpoint = endpoint;
        this.host = address == null ? endpoint.getHostString() : hostOf(address);
        this.protocol = protocol;
        worker = new Thread(this::run, "Neutron status ping");
        worker.setDaemon(true);
        worker.start();
    }

    /** The last measured latency in milliseconds, or -1. */
    public int value() {
        return latency;
    }

    @Override
    public void close() {
        closed = true;
        worker.interrupt();
        synchronized (this) {
            if (open != null) try { open.close(); } catch (IOException ignored) {}
        }
    }

    private void run() {
        while (!closed) {
            int measured;
            try {
                measured = ping();
            } catch (IOException failed) {
                measured = -1;
            }
            if (closed) return;
            latency = measured;
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException stop) {
                return;
            }
        }
    }

    /** One status exchange; the milliseconds from ping to pong. */
    private int ping() throws IOException {
        try (Socket socket = new Socket()) {
            synchronized (this) {
                if (closed) throw new IOException("closed");
                open = socket;
            }
            try {
                socket.connect(endpoint, TIMEOUT_MS);
                socket.setSoTimeout(TIMEOUT_MS);
                socket.setTcpNoDelay(true);
                var out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                var in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                ByteArrayOutputStream handshake = new ByteArrayOutputStream();
                writeVarInt(handshake, protocol);
                byte[] name = host.getBytes(StandardCharsets.UTF_8);
                writeVarInt(handshake, name.length);
                handshake.write(name);
                handshake.write(endpoint.getPort() >> 8);
                handshake.write(endpoint.getPort());
                writeVarInt(handshake, 1);
                send(out, 0x00, handshake.toByteArray());
                send(out, 0x00, new byte[0]);
                out.flush();
                receive(in, 0x00);
                long payload = System.nanoTime();
                ByteArrayOutputStream ping = new ByteArrayOutputStream();
                new DataOutputStream(ping).writeLong(payload);
                long sent = System.nanoTime();
                send(out, 0x01, ping.toByteArray());
                out.flush();
                byte[] pong = receive(in, 0x01);
                long received = System.nanoTime();
                if (pong.length != 8 || new DataInputStream(new ByteArrayInputStream(pong)).readLong() != payload)
                    throw new IOException("Pong does not match ping");
                return (int) ((received - sent) / 1_000_000L);
            } finally {
                synchronized (this) {
                    open = null;
                }
            }
        }
    }

    /** Writes one uncompressed packet: length, id, body. */
    private static void send(DataOutputStream out, int id, byte[] body) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(packet, id);
        packet.write(body);
        ByteArrayOutputStream length = new ByteArrayOutputStream();
        writeVarInt(length, packet.size());
        length.writeTo(out);
        packet.writeTo(out);
    }

    /** Reads one packet, which must carry id, and returns its body. */
    private static byte[] receive(DataInputStream in, int id) throws IOException {
        int length = readVarInt(in);
        if (length <= 0 || length > MAX_PACKET) throw new IOException("Bad packet length " + length);
        byte[] packet = new byte[length];
        in.readFully(packet);
        var body = new DataInputStream(new ByteArrayInputStream(packet));
        int actual = readVarInt(body);
        if (actual != id) throw new IOException("Expected packet " + id + ", got " + actual);
        return body.readAllBytes();
    }

    /** Seven bits a byte, least significant first, the high bit marking that more follow. */
    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IOException("VarInt too long");
    }

    /** The host part of "host", "host:port" or "[v6]:port". */
    private static String hostOf(String address) {
        if (address.startsWith("[")) {
            int close = address.indexOf(']');
            return close > 0 ? address.substring(1, close) : address;
        }
        int colon = address.indexOf(':');
        return colon >= 0 && colon == address.lastIndexOf(':') ? address.substring(0, colon) : address;
    }
}
