/*
 * Stand-in of the game's frame splitter: a connection's bytes arrive as frames, each a VarInt
 * length (at most three bytes) and that many bytes of one packet, and the splitter passes each whole
 * frame on to the packet decoder. While the channel reads nothing (after a terminal packet, until
 * the next protocol's decoder is in place) the frames already received wait here.
 */
package net.minecraft.network;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

/** Stand-in: the frame splitter. */
public class Varint21FrameDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        if (!context.channel().config().isAutoRead()) return;
        in.markReaderIndex();
        int length = 0;
        for (int shift = 0; shift < 21; shift += 7) {
            if (!in.isReadable()) break;
            byte next = in.readByte();
            length |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                if (in.readableBytes() < length) break;
                out.add(in.readRetainedSlice(length));
                return;
            }
            if (shift == 14) throw new CorruptedFrameException("Frame length wider than 21 bits");
        }
        in.resetReaderIndex();
    }
}
