/*
 * Stand-in of the game's stream codec: a decoder and an encoder of the same values.
 */
package net.minecraft.network.codec;

/** Stand-in: a codec. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
}
