/*
 * Stand-in of the game's packet that ends the configuration phase.
 */
package net.minecraft.network.protocol.configuration;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.Packet;

/** Stand-in: the end of configuration. */
public record ClientboundFinishConfigurationPacket() implements Packet<ClientConfigurationPacketListenerImpl> {
    public static final ClientboundFinishConfigurationPacket INSTANCE = new ClientboundFinishConfigurationPacket();

    @Override
    public void handle(ClientConfigurationPacketListenerImpl listener) {
        listener.handleConfigurationFinished(this);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
