/*
 * Stand-in of the game's placeholder handlers that hold a connection's place for a protocol until
 * one is set up; data that reaches one is refused.
 */
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderException;
import io.netty.util.ReferenceCountUtil;

/** Stand-in: protocol placeholders. */
public final class UnconfiguredPipelineHandler {
    private UnconfiguredPipelineHandler() {
    }

    /** Stand-in: the inbound placeholder. */
    public static final class Inbound extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext context, Object message) {
            ReferenceCountUtil.release(message);
            throw new DecoderException("Inbound data before a protocol is set up");
        }
    }
}
