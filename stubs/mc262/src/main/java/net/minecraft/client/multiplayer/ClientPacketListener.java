/*
 * Stand-in of the game's play-state packet listener: its connection, the player list by profile
 * id, and the chat messages and commands the client sent, kept in order in place of packets.
 */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;

/** Stand-in: the client's packet listener in play. */
public class ClientPacketListener {
    /** Chat messages sent, in order. */
    public final List<String> sentChat = new CopyOnWriteArrayList<>();
    /** Commands sent (without the slash), in order. */
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    private final Connection connection;
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    /** Lists a player, as a player info packet does. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().id(), info);
    }

    public void sendChat(String message) {
        sentChat.add(message);
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    // Badges: the players listed.
    public Collection<PlayerInfo> getOnlinePlayers() {
        return List.copyOf(players.values());
    }
}
