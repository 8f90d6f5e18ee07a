/*
 * Stand-in of the game's pixel image, held in a Java array of pixels (alpha in the top byte).
 */
package com.mojang.blaze3d.platform;

/** Stand-in: an RGBA image. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    @Override
    public void close() {
        pixels = null;
    }

    // Cosmetics: size and pixels.
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPixels() {
        return pixels.clone();
    }
}
