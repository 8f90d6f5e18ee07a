/*
 * Stand-in of the game's bundle of packets delivered together.
 */
package net.minecraft.network.protocol;

import java.util.List;

import net.minecraft.network.PacketListener;

/** Stand-in: a packet bundle. */
public abstract class BundlePacket<T extends PacketListener> implements Packet<T> {
    private final List<Packet<? super T>> packets;

    protected BundlePacket(List<Packet<? super T>> packets) {
        this.packets = packets;
    }

    public Iterable<Packet<? super T>> subPackets() {
        return packets;
    }
}
