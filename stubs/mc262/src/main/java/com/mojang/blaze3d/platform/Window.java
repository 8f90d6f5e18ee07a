/*
 * Stand-in of the game's window: a fixed native handle, its framebuffer size (854 by 480 until set), its focus, which onFocus changes
 * when the event is for this window (on 26.3 and 26.4 the window's own event names none), its GUI scale (2 until set; calculateScale gives the largest
 * the size allows, at least 320 by 240 GUI pixels, or the wanted one below that) and whether it
 * reads raw mouse motion.
 */
package com.mojang.blaze3d.platform;

/** Stand-in: the game window. */
public final class Window {
    private final long handle = 1L;
    private boolean focused = true;
    private int framebufferWidth = 854, framebufferHeight = 480;

    public long handle() {
        return handle;
    }

    public boolean isFocused() {
        return focused;
    }

    public void onFocus(long window, boolean focused) {
        if (window == handle) this.focused = focused;
    }

    public void onFocus(boolean focused) {
        this.focused = focused;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return framebufferWidth;
    }

    public int getHeight() {
        return framebufferHeight;
    }

    public int getGuiScaledWidth() {
        return getWidth() / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return getHeight() / getGuiScale();
    }

    // GUI scale and raw mouse input.
    private volatile int guiScale = 2;
    private volatile boolean rawMouseInput;

    public void setGuiScale(int scale) {
        guiScale = scale;
    }

    /** The wanted scale, or the largest this size allows when that is smaller or wanted is 0. */
    public int calculateScale(int wanted, boolean forceEven) {
        int largest = Math.max(1, Math.min(getWidth() / 320, getHeight() / 240));
        int scale = wanted <= 0 ? largest : Math.min(wanted, largest);
        return forceEven && scale % 2 != 0 ? scale + 1 : scale;
    }

    public void updateRawMouseInput(boolean raw) {
        rawMouseInput = raw;
    }

    public boolean isRawMouseInput() {
        return rawMouseInput;
    }
}
