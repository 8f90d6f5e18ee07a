/*
 * Stand-in of the 1.8.9 game's packet decoder: a packet of the id read first, filled from the
 * data after it. A local channel hands each written buffer over whole, so no framing is needed.
 */
package net.minecraft.util;

import java.io.IOException;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.EnumPacketDirection;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: reads packets. */
public class MessageDeserializer extends ByteToMessageDecoder {
    private final EnumPacketDirection direction;

    public MessageDeserializer(EnumPacketDirection direction) {
        this.direction = direction;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() == 0) {
            return;
        }
        PacketBuffer buffer = new PacketBuffer(in);
        int id = buffer.readVarIntFromBuffer();
        Packet packet = EnumConnectionState.PLAY.getPacket(direction, id);
        if (packet == null) {
            throw new IOException("Bad packet id " + id);
        }
        packet.readPacketData(buffer);
        out.add(packet);
    }
}
