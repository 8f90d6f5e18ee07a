/*
 * Stand-in of the game's mouse button info: GLFW button and modifier bits.
 */
package net.minecraft.client.input;

/** Stand-in: a mouse button. */
public record MouseButtonInfo(int button, int modifiers) {
}
