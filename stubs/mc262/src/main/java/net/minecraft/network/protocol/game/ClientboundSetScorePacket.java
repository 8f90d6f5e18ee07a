/*
 * Stand-in of the game's packet of one score.
 */
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

/** Stand-in: packet of one score. */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
        Optional<NumberFormat> numberFormat) implements Packet<ClientPacketListener> {
}
