/*
 * Stand-in of the 1.8.9 game's packet S02PacketChat: a chat message (type 0) or action bar text (type 2).
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/** Stand-in: a chat message (type 0) or action bar text (type 2). */
public class S02PacketChat implements Packet {
    private IChatComponent chatComponent;
    private byte type;

    public S02PacketChat() {
    }

    public S02PacketChat(IChatComponent component, byte type) {
        this.chatComponent = component;
        this.type = type;
    }

    public IChatComponent getChatComponent() {
        return chatComponent;
    }

    public byte getType() {
        return type;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        // Takes the text as a plain string; the game reads a JSON chat component here, so styles
        // and nested parts are lost.
        chatComponent = new ChatComponentText(buf.readStringFromBuffer(32767));
        type = buf.readByte();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(chatComponent.getUnformattedText());
        buf.writeByte(type);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleChat(this);
    }
}
