/*
 * Stand-in of the game's packet of an entity's tracked values.
 */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/** Stand-in: packet of an entity's tracked values. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue> packedItems)
        implements Packet<ClientPacketListener> {
}
