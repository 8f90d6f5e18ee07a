/*
 * Stand-in of the game's packet of the tags of each registry.
 */
package net.minecraft.network.protocol.common;

import java.util.Map;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagNetworkSerialization;

/** Stand-in: registry tags. */
public record ClientboundUpdateTagsPacket(Map<ResourceKey<?>, TagNetworkSerialization.NetworkPayload> tags)
        implements Packet<PacketListener> {
}
