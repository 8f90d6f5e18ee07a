/*
 * Stand-in of the game's input method composition event (26.3, 26.4): the text being composed and
 * the cursor in it.
 */
package net.minecraft.client.input;

/** Stand-in: the input method's composition. */
public record PreeditEvent(String text, int cursor) {
}
