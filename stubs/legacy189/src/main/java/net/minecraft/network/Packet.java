/*
 * Stand-in of the 1.8.9 game's packet: read from and written to a PacketBuffer, and handed to the
 * handler of the side that received it.
 */
package net.minecraft.network;

import java.io.IOException;

/** Stand-in: one packet of the play protocol. */
public interface Packet {
    void readPacketData(PacketBuffer buf) throws IOException;

    void writePacketData(PacketBuffer buf) throws IOException;

    void processPacket(INetHandler handler);
}
