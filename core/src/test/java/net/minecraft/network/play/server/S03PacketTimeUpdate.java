/* Test fake of the 1.8.9 time packet for ReplayPlaybackTest: sets the world's time. */
package net.minecraft.network.play.server;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

public class S03PacketTimeUpdate implements Packet {
    private long time;

    public void readPacketData(PacketBuffer buffer) {
        time = buffer.buf.readLong();
    }

    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).minecraft.theWorld.worldTime = time;
    }
}
