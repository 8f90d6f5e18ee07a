/*
 * Stand-in of the game's number format of a score, by the name of its style.
 */
package net.minecraft.network.chat.numbers;

/** Stand-in: a score's number format. */
public record NumberFormat(String style) {
}
