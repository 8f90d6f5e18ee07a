/*
 * Stand-in of the game's packet of the chunk the client's view is centred on.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in: packet of the chunk the client's view is centred on. */
public record ClientboundSetChunkCacheCenterPacket(int x, int z) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetChunkCacheCenter(this);
    }
}
