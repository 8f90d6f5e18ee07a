/*
 * Stand-in of the game's packet of the feature flags a server enables.
 */
package net.minecraft.network.protocol.configuration;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

/** Stand-in: enabled feature flags. */
public record ClientboundUpdateEnabledFeaturesPacket(Set<Identifier> features)
        implements Packet<ClientConfigurationPacketListenerImpl> {
    @Override
    public void handle(ClientConfigurationPacketListenerImpl listener) {
        listener.handleEnabledFeatures(this);
    }
}
