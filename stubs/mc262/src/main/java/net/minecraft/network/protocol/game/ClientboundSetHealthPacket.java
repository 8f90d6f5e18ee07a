/*
 * Stand-in of the game's packet of the player's health and food.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in: packet of the player's health and food. */
public record ClientboundSetHealthPacket(float health, int food, float saturation)
        implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetHealth(this);
    }
}
