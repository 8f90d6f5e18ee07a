/*
 * A one-connection status server on this machine's loopback address, shared by the stand-ins'
 * latency tests through this module's test jar: it answers one exchange of the client's status
 * ping (handshake, status request, ping) with an empty status, holding the pong 40 ms, and tells
 * the host the handshake named.
 */
package neutron.boot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

/** Answers one status ping on 127.0.0.1. */
public final class StatusServer implements AutoCloseable {
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    /** The host the handshake named, once the exchange is answered. */
    public final CompletableFuture<String> handshake;

    public StatusServer() throws IOException {
        server.setSoTimeout(10_000);
        handshake = CompletableFuture.supplyAsync(this::answer);
    }

    /** The address the server listens on. */
    public InetSocketAddress address() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort());
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private String answer() {
        try (Socket client = server.accept()) {
            client.setSoTimeout(10_000);
            var in = new DataInputStream(client.getInputStream());
            var out = new DataOutputStream(client.getOutputStream());
            DataInputStream hello = packet(in);
            varInt(hello);
            String host = new String(hello.readNBytes(varInt(hello)), StandardCharsets.UTF_8);
            packet(in);
            ByteArrayOutputStream status = new ByteArrayOutputStream();
            byte[] json = "{}".getBytes(StandardCharsets.UTF_8);
            status.write(json.length);
            status.write(json);
            send(out, 0x00, status.toByteArray());
            long payload = packet(in).readLong();
            Thread.sleep(40);
            ByteArrayOutputStream pong = new ByteArrayOutputStream();
            new DataOutputStream(pong).writeLong(payload);
            send(out, 0x01, pong.toByteArray());
            return host;
        } catch (IOException | InterruptedException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** One packet's body after its id. */
    private static DataInputStream packet(DataInputStream in) throws IOException {
        var body = new DataInputStream(new ByteArrayInputStream(in.readNBytes(varInt(in))));
        varInt(body);
        return body;
    }

    /** One packet whose length fits in one byte, as the short status answers here do. */
    private static void send(DataOutputStream out, int id, byte[] body) throws IOException {
        out.write(body.length + 1);
        out.write(id);
        out.write(body);
        out.flush();
    }

    private static int varInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
