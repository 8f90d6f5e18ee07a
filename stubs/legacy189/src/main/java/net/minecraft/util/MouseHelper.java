/*
 * Stand-in of the 1.8.9 game's mouse helper: the movement since the last frame (LWJGL's getDX and
 * getDY) and the grab that starts play (no window here, so nothing is grabbed; grabMouseCursor is
 * the shape the raw-input grab site matches).
 */
package net.minecraft.util;

import org.lwjgl.input.Mouse;

/** Stand-in: the mouse in play. */
public class MouseHelper {
    public int deltaX;
    public int deltaY;

    public void grabMouseCursor() {
        deltaX = 0;
        deltaY = 0;
    }

    public void mouseXYChange() {
        deltaX = Mouse.getDX();
        deltaY = Mouse.getDY();
    }
}
