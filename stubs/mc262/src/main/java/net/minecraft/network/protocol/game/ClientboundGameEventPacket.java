/*
 * Stand-in of the game's packet of a level event (weather, terrain loading) with its value.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

/** Stand-in: packet of a level event (weather, terrain loading) with its value. */
public record ClientboundGameEventPacket(Type event, float param) implements Packet<ClientPacketListener> {
    public static final Type START_RAINING = new Type(1);
    public static final Type RAIN_LEVEL_CHANGE = new Type(7);
    public static final Type THUNDER_LEVEL_CHANGE = new Type(8);
    public static final Type LEVEL_CHUNKS_LOAD_START = new Type(13);

    /** Stand-in: the kind of a level event. */
    public record Type(int id) {
    }
}
