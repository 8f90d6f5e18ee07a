/*
 * Stand-in of the 1.8.9 game's packet S12PacketEntityVelocity: an entity's new motion, in 1/8000 blocks a tick.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: an entity's new motion, in 1/8000 blocks a tick. */
public class S12PacketEntityVelocity implements Packet {
    private int entityID;
    private int motionX;
    private int motionY;
    private int motionZ;

    public S12PacketEntityVelocity() {
    }

    /**
     * Takes motion already scaled, unclamped; the game's constructor takes doubles in blocks a
     * tick, clamps each to ±3.9 and multiplies by 8000.
     */
    public S12PacketEntityVelocity(int entityID, int motionX, int motionY, int motionZ) {
        this.entityID = entityID;
        this.motionX = motionX;
        this.motionY = motionY;
        this.motionZ = motionZ;
    }

    public int getEntityID() {
        return entityID;
    }

    public int getMotionX() {
        return motionX;
    }

    public int getMotionY() {
        return motionY;
    }

    public int getMotionZ() {
        return motionZ;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        entityID = buf.readVarIntFromBuffer();
        motionX = buf.readShort();
        motionY = buf.readShort();
        motionZ = buf.readShort();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarIntToBuffer(entityID);
        buf.writeShort(motionX);
        buf.writeShort(motionY);
        buf.writeShort(motionZ);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleEntityVelocity(this);
    }
}
