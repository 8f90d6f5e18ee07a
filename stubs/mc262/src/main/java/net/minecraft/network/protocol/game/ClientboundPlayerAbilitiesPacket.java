/*
 * Stand-in of the game's packet of the player's abilities.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/** Stand-in: packet of the player's abilities. */
public record ClientboundPlayerAbilitiesPacket(boolean flying, boolean mayfly, float flyingSpeed)
        implements Packet<ClientPacketListener> {
    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this(abilities.flying, abilities.mayfly, abilities.getFlyingSpeed());
    }
}
