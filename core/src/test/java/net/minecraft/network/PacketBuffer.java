/* Test fake of the 1.8.9 packet buffer for ReplayPlaybackTest: netty's buffer it reads from. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketBuffer {
    public final ByteBuf buf;

    public PacketBuffer(ByteBuf buf) {
        this.buf = buf;
    }
}
