/*
 * Stand-in of the game's typed-character event as screens receive it.
 */
package net.minecraft.client.input;

/** Stand-in: a typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
}
