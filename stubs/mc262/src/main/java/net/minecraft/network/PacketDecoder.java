/*
 * Stand-in of the game's packet decoder: the pipeline handler that turns each received frame into
 * one packet of its protocol. A frame must hold exactly one packet.
 */
package net.minecraft.network;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

/** Stand-in: decodes packets of one protocol. */
public class PacketDecoder extends ByteToMessageDecoder {
    private final ProtocolInfo protocolInfo;

    public PacketDecoder(ProtocolInfo protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        out.add(protocolInfo.codec().decode(in));
        if (in.isReadable()) {
            throw new DecoderException(in.readableBytes() + " bytes left after a packet of " + protocolInfo.id());
        }
    }
}
