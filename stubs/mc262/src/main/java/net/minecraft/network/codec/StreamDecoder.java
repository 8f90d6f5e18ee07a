/*
 * Stand-in of the game's stream decoder: reads a value from a buffer.
 */
package net.minecraft.network.codec;

/** Stand-in: a decoder. */
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
