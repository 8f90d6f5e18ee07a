/*
 * Stand-in of the game's key event: GLFW key code, scancode and modifier bits.
 */
package net.minecraft.client.input;

/** Stand-in: a key event. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
