/*
 * Stand-in of the 1.8.9 game's packet S08PacketPlayerPosLook: where the player is and where it faces.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: where the player is and where it faces. */
public class S08PacketPlayerPosLook implements Packet {
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public S08PacketPlayerPosLook() {
    }

    public S08PacketPlayerPosLook(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }


    /**
     * Reads five values only; the game's packet ends with a flags byte marking which values are
     * relative, which this stub omits.
     */
    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        yaw = buf.readFloat();
        pitch = buf.readFloat();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handlePlayerPosLook(this);
    }
}
