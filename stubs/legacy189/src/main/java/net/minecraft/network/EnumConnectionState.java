/*
 * Stand-in of the 1.8.9 game's protocol states, with the one state the stand-in speaks: PLAY, its
 * packet classes by direction and id (the ids of the packets the stand-in has), and the id of a
 * packet or a new packet for an id.
 */
package net.minecraft.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.server.S01PacketJoinGame;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.network.play.server.S08PacketPlayerPosLook;
import net.minecraft.network.play.server.S0BPacketAnimation;
import net.minecraft.network.play.server.S12PacketEntityVelocity;
import net.minecraft.network.play.server.S1CPacketEntityMetadata;
import net.minecraft.network.play.server.S23PacketBlockChange;
import net.minecraft.network.play.server.S2BPacketChangeGameState;
import net.minecraft.network.play.server.S38PacketPlayerListItem;
import net.minecraft.network.play.server.S3FPacketCustomPayload;
import net.minecraft.network.play.server.S45PacketTitle;
import net.minecraft.network.play.server.S47PacketPlayerListHeaderFooter;

/** Stand-in: protocol states. */
public enum EnumConnectionState {
    PLAY;

    private final Map<EnumPacketDirection, Map<Integer, Class<? extends Packet>>> packets = new HashMap<>();

    EnumConnectionState() {
        register(EnumPacketDirection.CLIENTBOUND, 0x01, S01PacketJoinGame.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x02, S02PacketChat.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x08, S08PacketPlayerPosLook.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x0B, S0BPacketAnimation.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x12, S12PacketEntityVelocity.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x1C, S1CPacketEntityMetadata.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x23, S23PacketBlockChange.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x2B, S2BPacketChangeGameState.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x38, S38PacketPlayerListItem.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x3F, S3FPacketCustomPayload.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x45, S45PacketTitle.class);
        register(EnumPacketDirection.CLIENTBOUND, 0x47, S47PacketPlayerListHeaderFooter.class);
        register(EnumPacketDirection.SERVERBOUND, 0x01, C01PacketChatMessage.class);
    }

    private void register(EnumPacketDirection direction, int id, Class<? extends Packet> type) {
        packets.computeIfAbsent(direction, key -> new HashMap<>()).put(id, type);
    }

    /** The id of packet travelling in direction, or null when this state has no such packet. */
    public Integer getPacketId(EnumPacketDirection direction, Packet packet) {
        for (Map.Entry<Integer, Class<? extends Packet>> entry : packets.get(direction).entrySet()) {
            if (entry.getValue() == packet.getClass()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** A new packet of the id, or null. */
    public Packet getPacket(EnumPacketDirection direction, int packetId) throws InstantiationException,
            IllegalAccessException {
        Class<? extends Packet> type = packets.get(direction).get(packetId);
        try {
            return type == null ? null : type.getConstructor().newInstance();
        } catch (ReflectiveOperationException failure) {
            throw new InstantiationException(failure.toString());
        }
    }
}
