/*
 * Stand-in of the game's protocol description: its phase, its direction and the codec of its
 * packets.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** Stand-in: one direction of a protocol phase. */
public record ProtocolInfo(ConnectionProtocol id, PacketFlow flow, StreamCodec<ByteBuf, Packet<?>> codec) {
}
