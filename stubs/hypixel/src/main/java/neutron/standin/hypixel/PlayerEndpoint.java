/*
 * Stand-in of the Hypixel API's player endpoint (a game network's server, which can't be had
 * here): an HTTP server on this machine that answers GET /v2/player?uuid=ID. A request whose
 * API-Key header is not the key the server was started with gets the API's refusal (403); others
 * get the record of the player (its id and networkExp, what the tab stats read), or no player for
 * an id it was not given. Each request is printed with its answer's status. Run it with
 * PORT KEY [PLAYER-UUID=NETWORK-EXP ...]; clients reach it through their neutron.hypixelApi setting.
 */
package neutron.standin.hypixel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

/** Stand-in: the Hypixel API's player endpoint. */
public final class PlayerEndpoint implements AutoCloseable {
    private final HttpServer server;

    private PlayerEndpoint(HttpServer server) {
        this.server = server;
    }

    /** Serves the players' networkExp to key on port (0: a free one) of 127.0.0.1. */
    public static PlayerEndpoint start(int port, String key, Map<UUID, Long> networkExp) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/player", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            UUID id = UUID.fromString(query.substring(query.indexOf("uuid=") + 5));
            Long experience = networkExp.get(id);
            boolean allowed = key.equals(exchange.getRequestHeaders().getFirst("API-Key"));
            String body = !allowed ? "{\"success\":false,\"cause\":\"Invalid API key\"}"
                    : "{\"success\":true,\"player\":" + (experience == null ? "null" : "{\"uuid\":\""
                    + id.toString().replace("-", "") + "\",\"networkExp\":" + experience + "}") + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            System.out.println("[hypixel] player " + id + ": " + (allowed ? 200 : 403));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(allowed ? 200 : 403, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return new PlayerEndpoint(server);
    }

    /** The address the neutron.hypixelApi setting takes. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<UUID, Long> players = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] player = args[i].split("=", 2);
            players.put(UUID.fromString(player[0]), Long.parseLong(player[1]));
        }
        System.out.println("[hypixel] player endpoint at " + start(Integer.parseInt(args[0]), args[1], players).address());
    }
}
