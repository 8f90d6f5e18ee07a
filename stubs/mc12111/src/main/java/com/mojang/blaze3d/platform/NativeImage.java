/*
 * Stand-in of the game's pixel image, held in a Java array; pixels are set and read as ARGB.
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

    public void setPixel(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
        pixels = null;
    }
}
