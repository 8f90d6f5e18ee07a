/*
 * Stand-in of the game's payload of a channel the client has no codec for: only its id is kept.
 */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** Stand-in: a discarded payload. */
public record DiscardedPayload(Identifier id) implements CustomPacketPayload {
}
