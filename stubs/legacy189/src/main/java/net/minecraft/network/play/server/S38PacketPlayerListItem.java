/*
 * Stand-in of the 1.8.9 game's packet S38PacketPlayerListItem: the players on the server with their shown names and pings.
 */
package net.minecraft.network.play.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: the players on the server with their pings. */
public class S38PacketPlayerListItem implements Packet {
    private final List<String> names = new ArrayList<>();
    private final List<String> displayNames = new ArrayList<>();
    private final List<Integer> pings = new ArrayList<>();

    public S38PacketPlayerListItem() {
    }

    /** A player, with the name the tab list shows ("" for the player's own). */
    public S38PacketPlayerListItem add(String name, String displayName, int ping) {
        names.add(name);
        displayNames.add(displayName);
        pings.add(ping);
        return this;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getDisplayNames() {
        return displayNames;
    }

    public List<Integer> getPings() {
        return pings;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        for (int i = buf.readVarIntFromBuffer(); i > 0; i--) {
            names.add(buf.readStringFromBuffer(64));
            displayNames.add(buf.readStringFromBuffer(64));
            pings.add(buf.readVarIntFromBuffer());
        }
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarIntToBuffer(names.size());
        for (int i = 0; i < names.size(); i++) {
            buf.writeString(names.get(i));
            buf.writeString(displayNames.get(i));
            buf.writeVarIntToBuffer(pings.get(i));
        }
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handlePlayerListItem(this);
    }
}
