/*
 * Stand-in of the game's pixel image, held in a Java array (ARGB), written to a file as a PNG or
 * (26.4) into a GPU texture's texels at a place.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;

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

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
        pixels = null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixels, ARGB, row by row. */
    public int[] getPixels() {
        return pixels.clone();
    }

    public void writeToGpuTexture(CommandEncoder encoder, GpuTexture texture, int mipLevel, int layer, int x, int y) {
        for (int row = 0; row < height; row++) {
            System.arraycopy(pixels, row * width, texture.pixels, (y + row) * texture.getWidth(mipLevel) + x, width);
        }
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (!ImageIO.write(image, "png", file)) throw new IOException("no PNG writer");
    }
}
