/*
 * Stand-in of the game's chat message signature: the bytes a signed player message carries.
 */
package net.minecraft.network.chat;

/** Stand-in: a message signature. */
public record MessageSignature(byte[] bytes) {
}
