/*
 * Stand-in of the 1.8.9 game's packet S2BPacketChangeGameState, as far as the stand-in uses it: the
 * player's game mode (reason 3; value 1 is creative).
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: a change of the game's state. */
public class S2BPacketChangeGameState implements Packet {
    private int state;
    private float value;

    public S2BPacketChangeGameState() {
    }

    public S2BPacketChangeGameState(int state, float value) {
        this.state = state;
        this.value = value;
    }

    public int getGameState() {
        return state;
    }

    public float func_149137_d() {
        return value;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        state = buf.readUnsignedByte();
        value = buf.readFloat();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeByte(state);
        buf.writeFloat(value);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleChangeGameState(this);
    }
}
