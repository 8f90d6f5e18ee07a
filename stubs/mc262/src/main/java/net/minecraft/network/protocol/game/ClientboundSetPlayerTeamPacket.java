/*
 * Stand-in of the game's packet that adds or changes a team and its players.
 */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;

/** Stand-in: packet that adds or changes a team and its players. */
public record ClientboundSetPlayerTeamPacket(String name, int method, List<String> players)
        implements Packet<ClientPacketListener> {
    public static ClientboundSetPlayerTeamPacket createAddOrModifyPacket(PlayerTeam team, boolean add) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), add ? 0 : 2, List.copyOf(team.getPlayers()));
    }
}
