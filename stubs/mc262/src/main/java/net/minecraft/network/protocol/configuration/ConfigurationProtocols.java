/*
 * Stand-in of the game's configuration protocol: the packets a client receives while it is
 * configured, and (none sent by the stand-in) those it sends.
 */
package net.minecraft.network.protocol.configuration;

import java.util.List;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.PacketCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;

/** Stand-in: the configuration protocol. */
public final class ConfigurationProtocols {
    public static final ProtocolInfo CLIENTBOUND = new ProtocolInfo(ConnectionProtocol.CONFIGURATION,
            PacketFlow.CLIENTBOUND, new PacketCodec(List.of(ClientboundCustomPayloadPacket.class,
                    ClientboundUpdateEnabledFeaturesPacket.class, ClientboundRegistryDataPacket.class,
                    ClientboundUpdateTagsPacket.class, ClientboundSelectKnownPacks.class,
                    ClientboundFinishConfigurationPacket.class)));
    public static final ProtocolInfo SERVERBOUND = new ProtocolInfo(ConnectionProtocol.CONFIGURATION,
            PacketFlow.SERVERBOUND, new PacketCodec(List.of()));

    private ConfigurationProtocols() {
    }
}
