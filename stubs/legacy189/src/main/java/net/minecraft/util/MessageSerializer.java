/*
 * Stand-in of the 1.8.9 game's packet encoder: the packet's id in the play state, then its data.
 */
package net.minecraft.util;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.EnumPacketDirection;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: writes packets. */
public class MessageSerializer extends MessageToByteEncoder<Packet> {
    private final EnumPacketDirection direction;

    public MessageSerializer(EnumPacketDirection direction) {
        this.direction = direction;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) throws Exception {
        // Always the play state; the game's encoder takes the connection state stored on the
        // channel.
        Integer id = EnumConnectionState.PLAY.getPacketId(direction, packet);
        if (id == null) {
            throw new java.io.IOException("Can't serialize unregistered packet " + packet.getClass().getSimpleName());
        }
        PacketBuffer buffer = new PacketBuffer(out);
        buffer.writeVarIntToBuffer(id);
        packet.writePacketData(buffer);
    }
}
