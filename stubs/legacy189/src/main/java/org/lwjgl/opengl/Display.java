/*
 * Stand-in of LWJGL's Display, in its place in the stand-in's jar: the real one loads LWJGL's
 * natives and opens a window, and there is neither here. The stand-in's window is always the
 * active one, and the display's size is the client's.
 */
package org.lwjgl.opengl;

/** Stand-in: the game's window. */
public final class Display {
    private Display() {
    }

    /** Whether the window has the focus: the stand-in's always has. */
    public static boolean isActive() {
        return true;
    }
}
