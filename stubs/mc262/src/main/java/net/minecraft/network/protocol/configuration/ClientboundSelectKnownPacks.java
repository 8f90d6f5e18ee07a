/*
 * Stand-in of the game's packet of the data packs a server expects a client to know.
 */
package net.minecraft.network.protocol.configuration;

import java.util.List;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.Packet;

/** Stand-in: known packs. */
public record ClientboundSelectKnownPacks(List<String> knownPacks) implements Packet<ClientConfigurationPacketListenerImpl> {
}
