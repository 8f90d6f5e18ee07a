/*
 * Stand-in of the game's packet that adds an entity: its id, UUID and position.
 */
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;

/** Stand-in: packet that adds an entity: its id, UUID and position. */
public record ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z)
        implements Packet<ClientPacketListener> {
    public ClientboundAddEntityPacket(Entity entity, ServerEntity tracker) {
        this(entity.getId(), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ());
    }
}
