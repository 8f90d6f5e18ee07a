/*
 * Stand-in of the game's play protocol: the packets a client receives in a level.
 */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.PacketCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/** Stand-in: the play protocol. */
public final class GameProtocols {
    /**
     * Only these clientbound play packets are registered here, unlike the game, whose play
     * protocol carries many more, such as chat and sound packets.
     */
    public static final ProtocolInfo CLIENTBOUND = new ProtocolInfo(ConnectionProtocol.PLAY, PacketFlow.CLIENTBOUND,
            new PacketCodec(List.of(ClientboundCustomPayloadPacket.class, ClientboundLoginPacket.class,
                    ClientboundStartConfigurationPacket.class, ClientboundInitializeBorderPacket.class,
                    ClientboundSetDefaultSpawnPositionPacket.class, ClientboundSetTimePacket.class,
                    ClientboundGameEventPacket.class, ClientboundSetChunkCacheCenterPacket.class,
                    ClientboundLevelChunkWithLightPacket.class, ClientboundAddEntityPacket.class,
                    ClientboundSetEntityMotionPacket.class, ClientboundSetEntityDataPacket.class,
                    ClientboundSetEquipmentPacket.class, ClientboundSetPassengersPacket.class,
                    ClientboundPlayerInfoUpdatePacket.class, ClientboundSetObjectivePacket.class,
                    ClientboundSetScorePacket.class, ClientboundSetDisplayObjectivePacket.class,
                    ClientboundSetPlayerTeamPacket.class, ClientboundPlayerAbilitiesPacket.class,
                    ClientboundSetHealthPacket.class, ClientboundContainerSetContentPacket.class,
                    ClientboundSetCarriedItemPacket.class, ClientboundPlayerPositionPacket.class)));
    /**
     * No serverbound packets are registered, unlike the game, where the client sends its movement
     * and actions in play.
     */
    public static final ProtocolInfo SERVERBOUND = new ProtocolInfo(ConnectionProtocol.PLAY, PacketFlow.SERVERBOUND,
            new PacketCodec(List.of()));

    private GameProtocols() {
    }
}
