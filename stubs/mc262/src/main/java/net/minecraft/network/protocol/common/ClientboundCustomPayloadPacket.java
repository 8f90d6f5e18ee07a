/*
 * Stand-in of the game's plugin message packet, written with the custom payload codec.
 */
package net.minecraft.network.protocol.common;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Stand-in: a plugin message. */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<PacketListener> {
    private static final StreamCodec<FriendlyByteBuf, CustomPacketPayload> PAYLOAD = CustomPacketPayload.codec();
    static final StreamCodec<FriendlyByteBuf, ClientboundCustomPayloadPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ClientboundCustomPayloadPacket decode(FriendlyByteBuf buffer) {
            // Every channel decodes to a discarded payload here, the brand channel included,
            // unlike the game, which decodes the channels it knows into their own payloads.
            return new ClientboundCustomPayloadPacket(PAYLOAD.decode(buffer));
        }

        @Override
        public void encode(FriendlyByteBuf buffer, ClientboundCustomPayloadPacket packet) {
            PAYLOAD.encode(buffer, packet.payload);
        }
    };
}
