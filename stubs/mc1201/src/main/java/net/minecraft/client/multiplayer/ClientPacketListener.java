/*
 * Stand-in of the game's connection listener while playing on a server: the connection, and the
 * player list's entries by player id.
 */
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;

/** Stand-in: the play connection's listener. */
public class ClientPacketListener {
    /** The player list, by player id. */
    public final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}
