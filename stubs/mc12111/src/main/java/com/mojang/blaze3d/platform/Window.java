/*
 * Stand-in of the game's window: a fixed native handle, framebuffer and screen size and GUI scale.
 */
package com.mojang.blaze3d.platform;

/** Stand-in: the game window. */
public final class Window {
    private final long handle = 1L;

    public long handle() {
        return handle;
    }

    public int getGuiScale() {
        return 2;
    }

    public int getWidth() {
        return 854;
    }

    public int getHeight() {
        return 480;
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public int getGuiScaledWidth() {
        return getWidth() / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return getHeight() / getGuiScale();
    }
}
