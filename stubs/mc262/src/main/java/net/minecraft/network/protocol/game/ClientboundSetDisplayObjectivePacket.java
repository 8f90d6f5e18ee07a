/*
 * Stand-in of the game's packet of the objective shown in a display slot.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

/** Stand-in: packet of the objective shown in a display slot. */
public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, String objectiveName)
        implements Packet<ClientPacketListener> {
    public ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) {
        this(slot, objective.getName());
    }
}
