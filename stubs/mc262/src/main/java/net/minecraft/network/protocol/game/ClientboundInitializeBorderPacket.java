/*
 * Stand-in of the game's packet of the world border: its centre and size.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

/** Stand-in: packet of the world border: its centre and size. */
public record ClientboundInitializeBorderPacket(double centerX, double centerZ, double size)
        implements Packet<ClientPacketListener> {
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this(border.getCenterX(), border.getCenterZ(), border.getSize());
    }
}
