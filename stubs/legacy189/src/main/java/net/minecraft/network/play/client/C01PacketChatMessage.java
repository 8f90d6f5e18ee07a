/*
 * Stand-in of the 1.8.9 game's packet C01PacketChatMessage: what the player says, sent to the
 * server (the stand-in's server handles it).
 */
package net.minecraft.network.play.client;

import java.io.IOException;

import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: the player's chat message. */
public class C01PacketChatMessage implements Packet {
    private String message;

    public C01PacketChatMessage() {
    }

    public C01PacketChatMessage(String messageIn) {
        message = messageIn;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        message = buf.readStringFromBuffer(100);
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(message);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((net.minecraft.client.main.Server.Connection) handler).processChatMessage(this);
    }
}
