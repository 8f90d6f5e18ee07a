/*
 * The 26.2 ports that reach the server the stand-in is connected to: latency (a status ping to a
 * one-connection status server on this machine, StatusServer, else the player list), the blocked
 * server check the connection gates open, Quickplay's join commands and Auto Text Hotkey's chat
 * output.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.AddressCheck;
import net.minecraft.client.multiplayer.resolver.ResolvedServerAddress;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;

import neutron.spi.port.ChatOutput;
import neutron.spi.port.QuickplayAccess;
import neutron.spi.port.ServerConnections;

class ServerPortsTest {

    @Test
    void latencyIsTheStatusPingElseThePlayerList() throws Exception {
        StandInGame game = StandInGame.get();
        try (StatusServer server = new StatusServer()) {
            ClientPacketListener listener = join(game, "127.0.0.1:" + server.address().getPort(), server.address());
            PlayerInfo info = new PlayerInfo(game.minecraft.getGameProfile());
            info.setLatency(999);
            listener.addPlayer(info);
            assertEquals("127.0.0.1", server.handshake.get(10, TimeUnit.SECONDS));
            int latency = 999;
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); latency == 999 && System.nanoTime() < end; ) {
                game.frames(1);
                latency = game.onClient(game.adapter.game()::ping);
            }
            assertTrue(latency >= 40 && latency < 999, "status ping latency " + latency);
            listener.getConnection().disconnect();
            game.frames(2);
            assertEquals(999, game.onClient(game.adapter.game()::ping));
        } finally {
            PlayerWorld.enter(game);
        }
    }

    @Test
    void allowedHostsPassTheBlockedServerCheck() throws Exception {
        ServerConnections connections = StandInGame.get().port(ServerConnections.class);
        AddressCheck check = AddressCheck.createFromService(List.of("127.0.0.1"));
        ServerAddress entered = new ServerAddress("127.0.0.1", 25565);
        ResolvedServerAddress resolved = ResolvedServerAddress.from(new InetSocketAddress("127.0.0.1", 25565));
        assertFalse(check.isAllowed(entered));
        try {
            connections.allow("127.0.0.1"::equals);
            assertTrue(check.isAllowed(entered));
            assertTrue(check.isAllowed(resolved));
        } finally {
            connections.allow(null);
        }
        assertFalse(check.isAllowed(resolved));
    }

    @Test
    void quickplaySendsTheJoinCommandOnlyOnAServer() throws Exception {
        StandInGame game = StandInGame.get();
        QuickplayAccess quickplay = game.port(QuickplayAccess.class);
        PlayerWorld.enter(game);
        assertFalse(quickplay.join("/play bedwars_eight_one"));
        ClientPacketListener listener = join(game, "127.0.0.1", null);
        assertTrue(quickplay.join("/play bedwars_eight_one"));
        game.frames(2);
        assertEquals(List.of("play bedwars_eight_one"), listener.sentCommands);
        PlayerWorld.enter(game);
    }

    @Test
    void autoTextSendsChatAndCommands() throws Exception {
        StandInGame game = StandInGame.get();
        ChatOutput chat = game.port(ChatOutput.class);
        ClientPacketListener listener = join(game, "127.0.0.1", null);
        game.onClient(() -> {
            chat.send("  gg  ");
            chat.send("/party warp");
            chat.send(" ");
            return null;
        });
        assertEquals(List.of("gg"), listener.sentChat);
        assertEquals(List.of("party warp"), listener.sentCommands);
        PlayerWorld.enter(game);
    }

    /** Enters a new level on the server at address, connected to remote; answers the listener. */
    private static ClientPacketListener join(StandInGame game, String address, InetSocketAddress remote)
            throws Exception {
        PlayerWorld.enter(game);
        return game.onClient(() -> {
            ClientPacketListener listener = new ClientPacketListener(new Connection(remote));
            game.minecraft.connect(new ServerData("Local", address), listener);
            return listener;
        });
    }
}
