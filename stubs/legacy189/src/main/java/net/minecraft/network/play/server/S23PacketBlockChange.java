/*
 * Stand-in of the 1.8.9 game's packet S23PacketBlockChange: a block that changed.
 */
package net.minecraft.network.play.server;

import java.io.IOException;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.BlockPos;

/** Stand-in: a block that changed. */
public class S23PacketBlockChange implements Packet {
    private BlockPos blockPosition;

    public S23PacketBlockChange() {
    }

    public S23PacketBlockChange(BlockPos pos) {
        this.blockPosition = pos;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }


    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        // Three ints, no block state; the game's packet packs the position into a long and sends
        // the new state.
        blockPosition = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeInt(blockPosition.getX());
        buf.writeInt(blockPosition.getY());
        buf.writeInt(blockPosition.getZ());
    }

    @Override
    public void processPacket(INetHandler handler) {
        ((NetHandlerPlayClient) handler).handleBlockChange(this);
    }
}
