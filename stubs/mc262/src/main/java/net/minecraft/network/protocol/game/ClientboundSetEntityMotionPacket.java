/*
 * Stand-in of the game's packet of an entity's motion, by entity id.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Stand-in: packet of an entity's motion, by entity id. */
public record ClientboundSetEntityMotionPacket(int id) implements Packet<ClientPacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId());
    }
}
