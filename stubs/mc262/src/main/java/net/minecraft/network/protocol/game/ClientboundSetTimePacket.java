/*
 * Stand-in of the game's packet of the level's game time and its clocks.
 */
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.world.clock.ClockNetworkState;

/** Stand-in: packet of the level's game time and its clocks. */
public record ClientboundSetTimePacket(long gameTime, Map<Identifier, ClockNetworkState> clocks)
        implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetTime(this);
    }
}
