/*
 * Stand-in of the 1.8.9 game's packet S01PacketJoinGame: the player's entity id and whether the server plays in creative mode.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

/** Stand-in: the player's entity id and whether the server plays in creative mode. */
public class S01PacketJoinGame implements Packet {
    private int entityId;
    private boolean creative;

    public S01PacketJoinGame() {
    }

    public S01PacketJoinGame(int entityId, boolean creative) {
        this.entityId = entityId;
        this.creative = creative;
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isCreative() {
        return creative;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        entityId = buf.readInt();
        creative = buf.readBoolean();
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeInt(entityId);
        buf.writeBoolean(creative);
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleJoinGame(this);
    }
}
