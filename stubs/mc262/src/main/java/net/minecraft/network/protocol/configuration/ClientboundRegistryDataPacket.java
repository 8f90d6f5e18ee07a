/*
 * Stand-in of the game's packet of one registry's entries.
 */
package net.minecraft.network.protocol.configuration;

import java.util.List;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;

/** Stand-in: registry data. */
public record ClientboundRegistryDataPacket(ResourceKey<?> registry, List<RegistrySynchronization.PackedRegistryEntry> entries)
        implements Packet<ClientConfigurationPacketListenerImpl> {
    @Override
    public void handle(ClientConfigurationPacketListenerImpl listener) {
        listener.handleRegistryData(this);
    }
}
