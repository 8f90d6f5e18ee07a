/*
 * Stand-in of the game's packet of one chunk, by its position (the stand-in's chunks hold nothing else).
 */
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Stand-in: packet of one chunk, by its position (the stand-in's chunks hold nothing else). */
public record ClientboundLevelChunkWithLightPacket(int x, int z) implements Packet<ClientPacketListener> {
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyLight, BitSet blockLight) {
        this(chunk.x, chunk.z);
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
