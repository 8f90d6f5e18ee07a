/*
 * Stand-in of the game's packet of the entities riding another.
 */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Stand-in: packet of the entities riding another. */
public record ClientboundSetPassengersPacket(int vehicle, List<Integer> passengers)
        implements Packet<ClientPacketListener> {
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this(vehicle.getId(), vehicle.getPassengers().stream().map(Entity::getId).toList());
    }
}
