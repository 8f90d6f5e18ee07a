/* Test fake of the 1.8.9 join packet for ReplayPlaybackTest. */
package net.minecraft.network.play.server;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

public class S01PacketJoinGame implements Packet {
    /**
     * Reads nothing, so a join recorded with a length of 0 parses.
     */
    public void readPacketData(PacketBuffer buffer) {
    }

    /**
     * A handler of any other type throws ClassCastException here.
     */
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleJoinGame();
    }
}
