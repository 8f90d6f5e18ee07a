/*
 * Stand-in of the game's packet that adds, changes or removes a scoreboard objective.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

/** Stand-in: packet that adds, changes or removes a scoreboard objective. */
public record ClientboundSetObjectivePacket(String objectiveName, int method)
        implements Packet<ClientPacketListener> {
    public ClientboundSetObjectivePacket(Objective objective, int method) {
        this(objective.getName(), method);
    }
}
