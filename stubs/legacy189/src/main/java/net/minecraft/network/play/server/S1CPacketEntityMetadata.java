/*
 * Stand-in of the 1.8.9 game's packet S1CPacketEntityMetadata: changed watched values of an entity (here its health, index 6).
 */
package net.minecraft.network.play.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.DataWatcher;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: changed watched values of an entity (here its health, index 6). */
public class S1CPacketEntityMetadata implements Packet {
    private int entityId;
    private List<DataWatcher.WatchableObject> values;

    public S1CPacketEntityMetadata() {
    }

    public S1CPacketEntityMetadata(int entityId, float health) {
        this.entityId = entityId;
        this.values = List.of(new DataWatcher.WatchableObject(6, health));
    }

    public int getEntityId() {
        return entityId;
    }

    public List<DataWatcher.WatchableObject> func_149376_c() {
        return values;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        entityId = buf.readVarIntFromBuffer();
        values = new ArrayList<>();
        // Entries go as a count, then id and float pairs; the game's packet writes each entry's
        // type with its id and ends the list with 127.
        for (int i = buf.readByte(); i > 0; i--) {
            values.add(new DataWatcher.WatchableObject(buf.readByte(), buf.readFloat()));
        }
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarIntToBuffer(entityId);
        buf.writeByte(values.size());
        for (DataWatcher.WatchableObject value : values) {
            buf.writeByte(value.getDataValueId());
            buf.writeFloat((Float) value.getObject());
        }
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleEntityMetadata(this);
    }
}
