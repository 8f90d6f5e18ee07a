/*
 * Stand-in of the game's packet that takes a client from play back to configuration.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in: packet that takes a client from play back to configuration. */
public record ClientboundStartConfigurationPacket() implements Packet<ClientPacketListener> {
}
