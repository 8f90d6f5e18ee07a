/*
 * Stand-in of the game's packet that joins the client to a level: the player's entity id, the server's settings and where the player spawns.
 */
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in: packet that joins the client to a level: the player's entity id, the server's settings and where the player spawns. */
public record ClientboundLoginPacket(int playerId, boolean hardcore, Set<ResourceKey<Level>> levels, int maxPlayers,
        int chunkRadius, int simulationDistance, boolean reducedDebugInfo, boolean showDeathScreen,
        boolean doLimitedCrafting, CommonPlayerSpawnInfo commonPlayerSpawnInfo, boolean onlineMode,
        boolean enforcesSecureChat) implements Packet<ClientPacketListener> {
    /** 26.1: without the server's online mode, which then counts as on. */
    public ClientboundLoginPacket(int playerId, boolean hardcore, Set<ResourceKey<Level>> levels, int maxPlayers,
            int chunkRadius, int simulationDistance, boolean reducedDebugInfo, boolean showDeathScreen,
            boolean doLimitedCrafting, CommonPlayerSpawnInfo commonPlayerSpawnInfo, boolean enforcesSecureChat) {
        this(playerId, hardcore, levels, maxPlayers, chunkRadius, simulationDistance, reducedDebugInfo,
                showDeathScreen, doLimitedCrafting, commonPlayerSpawnInfo, true, enforcesSecureChat);
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleLogin(this);
    }
}
