/*
 * Stand-in of the game's play listener: its connection and the player list.
 */
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;

/** Stand-in: the client's play listener. */
public class ClientPacketListener {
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

    public void addPlayer(PlayerInfo info) {
        players.put(info.id, info);
    }
}
