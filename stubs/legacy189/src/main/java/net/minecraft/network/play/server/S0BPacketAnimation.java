/*
 * Stand-in of the 1.8.9 game's packet S0BPacketAnimation: an entity's animation (1: hurt).
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: an entity's animation (1: hurt). */
public class S0BPacketAnimation implements Packet {
    private int entityId;
    private int type;

    public S0BPacketAnimation() {
    }

    public S0BPacketAnimation(int entityId, int type) {
        this.entityId = entityId;
        this.type = type;
    }

    public int getEntityID() {
        return entityId;
    }

    public int getAnimationType() {
        return type;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        entityId = buf.readVarIntFromBuffer();
        type = buf.readUnsignedByte();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarIntToBuffer(entityId);
        buf.writeByte(type);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleAnimation(this);
    }
}
