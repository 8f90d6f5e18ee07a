/*
 * Stand-in of the game's packet of where players respawn.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.storage.LevelData;

/** Stand-in: packet of where players respawn. */
public record ClientboundSetDefaultSpawnPositionPacket(LevelData.RespawnData respawnData)
        implements Packet<ClientPacketListener> {
}
