/*
 * Stand-in of the game's pixel image, held in a Java array (ABGR ints, as the game's).
 */
package com.mojang.blaze3d.platform;

/** Stand-in: an RGBA image. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        pixels = new int[width * height];
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
