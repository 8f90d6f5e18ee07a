/* Test fake of the 1.8.9 packet for ReplayPlaybackTest. */
package net.minecraft.network;

public interface Packet {
    void readPacketData(PacketBuffer buffer);

    void processPacket(INetHandler handler);
}
