/*
 * Runs ServerPinger against a one-connection status server on the loopback address and checks the
 * handshake it sends and the latency it reports.
 */
package neutron.core.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ServerPingerTest {
    @Test
    void measuresPingPongOfStatusExchange() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5_000);
            CompletableFuture<String> handshake = CompletableFuture.supplyAsync(() -> serve(server));
            var endpoint = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort());
            // The pinger is given "play.example.net:25565" but connects to endpoint, so the
            // handshake should carry that host without its port, and the port of the local server
            // instead of 25565.
            try (ServerPinger pinger = new ServerPinger(endpoint, "play.example.net:25565", 769)) {
                // Next state 1 asks for a status exchange rather than a login.
                assertEquals("769 play.example.net " + server.getLocalPort() + " 1",
                        handshake.get(5, TimeUnit.SECONDS));
                // value() stays negative until a pong has been measured, so the loop polls every
                // 10 ms for at most five seconds.
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
                while (pinger.value() < 0 && System.nanoTime() < deadline) Thread.sleep(10);
                // The server holds the pong for 40 ms, so the latency must include that wait.
                assertTrue(pinger.value() >= 40 && pinger.value() < 5_000, "latency " + pinger.value());
            }
        }
    }

    /** Answers one status exchange and returns the handshake as "protocol host port next". */
    private static String serve(ServerSocket server) {
        // The accept timeout set on the server makes accept fail after five seconds instead of
        // hanging when no pinger connects.
        try (Socket client = server.accept()) {
            client.setSoTimeout(5_000);
            var in = new DataInputStream(client.getInputStream());
            var out = new DataOutputStream(client.getOutputStream());
            DataInputStream hello = packet(in, 0x00);
            int protocol = varInt(hello);
            // The host is a varint byte count followed by that many UTF-8 bytes.
            String host = new String(hello.readNBytes(varInt(hello)), StandardCharsets.UTF_8);
            int port = hello.readUnsignedShort();
            int next = varInt(hello);
            // The status request has id 0x00 and an empty body, so it is read and dropped.
            packet(in, 0x00);
            // The status response body is the JSON as a varint-length-prefixed string.
            byte[] json = "{\"version\":{\"protocol\":769}}".getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream status = new ByteArrayOutputStream();
            writeVarInt(status, json.length);
            status.write(json);
            send(out, 0x00, status.toByteArray());
            // The ping carries one long, which the pong must echo unchanged after the 40 ms pause.
            long payload = packet(in, 0x01).readLong();
            Thread.sleep(40);
            ByteArrayOutputStream pong = new ByteArrayOutputStream();
            new DataOutputStream(pong).writeLong(payload);
            send(out, 0x01, pong.toByteArray());
            return protocol + " " + host + " " + port + " " + next;
        } catch (IOException | InterruptedException failure) {
            // supplyAsync cannot throw checked exceptions, so failures are wrapped and then
            // surface from handshake.get as an ExecutionException.
            throw new IllegalStateException(failure);
        }
    }

    /**
     * A frame is a varint byte count, then a body that starts with the varint packet id, which
     * must equal id.
     */
    private static DataInputStream packet(DataInputStream in, int id) throws IOException {
        byte[] body = in.readNBytes(varInt(in));
        var packet = new DataInputStream(new ByteArrayInputStream(body));
        assertEquals(id, varInt(packet));
        return packet;
    }

    /**
     * The length prefix counts the id and the body together, so the packet is built first and then
     * framed.
     */
    private static void send(DataOutputStream out, int id, byte[] body) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(packet, id);
        packet.write(body);
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        writeVarInt(framed, packet.size());
        packet.writeTo(framed);
        out.write(framed.toByteArray());
        out.flush();
    }

    /**
     * Seven bits per byte, lowest group first; a set high bit means another byte follows. For
     * example, bytes 0x81 0x06 give 1 | 6 << 7 = 769.
     */
    private static int varInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            // The unsigned shift lets a negative value end after five bytes instead of looping
            // forever.
            value >>>= 7;
        }
        out.write(value);
    }
}
