/*
 * Stand-in of the game's stream encoder: writes a value to a buffer.
 */
package net.minecraft.network.codec;

/** Stand-in: an encoder. */
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
