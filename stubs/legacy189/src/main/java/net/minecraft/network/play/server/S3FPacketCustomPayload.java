/*
 * Stand-in of the 1.8.9 game's packet S3FPacketCustomPayload: a plugin message: a channel name and its data.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: a plugin message: a channel name and its data. */
public class S3FPacketCustomPayload implements Packet {
    private String channel;
    private PacketBuffer data;

    public S3FPacketCustomPayload() {
    }

    public S3FPacketCustomPayload(String channelName, PacketBuffer dataIn) {
        channel = channelName;
        data = dataIn;
    }

    public String getChannelName() {
        return channel;
    }

    public PacketBuffer getBufferData() {
        return data;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        channel = buf.readStringFromBuffer(20);
        // The rest is kept whatever its size; the game's packet throws an IOException above
        // 1048576 bytes.
        data = new PacketBuffer(buf.readBytes(buf.readableBytes()));
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(channel);
        buf.writeBytes(data, data.readerIndex(), data.readableBytes());
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleCustomPayload(this);
    }
}
