/*
 * Stand-in of the 1.8.9 game's packet S45PacketTitle: a title and its subtitle to show.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: a title and its subtitle to show. */
public class S45PacketTitle implements Packet {
    private String title;
    private String subtitle;

    public S45PacketTitle() {
    }

    public S45PacketTitle(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        // Both strings come in one packet; the game's packet carries one chat component each, with
        // a type saying which.
        title = buf.readStringFromBuffer(32767);
        subtitle = buf.readStringFromBuffer(32767);
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(title);
        buf.writeString(subtitle);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleTitle(this);
    }
}
