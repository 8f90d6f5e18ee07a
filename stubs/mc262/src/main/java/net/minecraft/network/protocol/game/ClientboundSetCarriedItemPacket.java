/*
 * Stand-in of the game's packet of the selected hotbar slot.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in: packet of the selected hotbar slot. */
public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientPacketListener> {
}
