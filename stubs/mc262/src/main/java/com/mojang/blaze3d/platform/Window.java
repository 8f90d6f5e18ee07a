/*
 * Stand-in of the game's window: a fixed native handle, size and GUI scale, and its focus, which
 * onFocus changes when the event is for this window.
 */
package com.mojang.blaze3d.platform;

/** Stand-in: the game window. */
public final class Window {
    private final long handle = 1L;
    private boolean focused = true;

    public long handle() {
        return handle;
    }

    public boolean isFocused() {
        return focused;
    }

    public void onFocus(long window, boolean focused) {
        if (window == handle) this.focused = focused;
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

    public int getGuiScaledWidth() {
        return getWidth() / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return getHeight() / getGuiScale();
    }
}
