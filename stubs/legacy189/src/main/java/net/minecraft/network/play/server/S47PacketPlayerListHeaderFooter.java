/*
 * Stand-in of the 1.8.9 game's packet S47PacketPlayerListHeaderFooter: the tab list's header and footer.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/** Stand-in: the tab list's header and footer. */
public class S47PacketPlayerListHeaderFooter implements Packet {
    private IChatComponent header;
    private IChatComponent footer;

    public S47PacketPlayerListHeaderFooter() {
    }

    public S47PacketPlayerListHeaderFooter(IChatComponent header, IChatComponent footer) {
        this.header = header;
        this.footer = footer;
    }

    public IChatComponent getHeader() {
        return header;
    }

    public IChatComponent getFooter() {
        return footer;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        header = new ChatComponentText(buf.readStringFromBuffer(32767));
        footer = new ChatComponentText(buf.readStringFromBuffer(32767));
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        // Unformatted text drops § codes here; the game's packet sends each component whole, as
        // JSON.
        buf.writeString(header.getUnformattedText());
        buf.writeString(footer.getUnformattedText());
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handlePlayerListHeaderFooter(this);
    }
}
