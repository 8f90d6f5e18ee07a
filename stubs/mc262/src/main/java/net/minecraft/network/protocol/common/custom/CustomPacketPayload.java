/*
 * Stand-in of the game's plugin channel payload: a channel id, then the channel's own bytes. The
 * codec writes the id as a string and the payload's bytes after it; a client reads the id and,
 * having no codec for the channel, discards the bytes.
 */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Stand-in: a custom payload. */
public interface CustomPacketPayload {
    Identifier id();

    /** Writes the bytes that follow the channel id. */
    default void write(FriendlyByteBuf buffer) {
    }

    static StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec() {
        return new StreamCodec<>() {
            @Override
            public CustomPacketPayload decode(FriendlyByteBuf buffer) {
                String id = buffer.readUtf();
                int colon = id.indexOf(':');
                buffer.skipBytes(buffer.readableBytes());
                return new DiscardedPayload(new Identifier(id.substring(0, colon), id.substring(colon + 1)));
            }

            @Override
            public void encode(FriendlyByteBuf buffer, CustomPacketPayload payload) {
                buffer.writeUtf(payload.id().namespace() + ":" + payload.id().path());
                payload.write(buffer);
            }
        };
    }
}
