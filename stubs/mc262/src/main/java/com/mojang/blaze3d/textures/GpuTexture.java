/*
 * Stand-in of the game's GPU texture: its label, format and size, with its texels held in a Java
 * array (ARGB for colour) in place of GPU memory.
 */
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.GpuFormat;

/** Stand-in: a texture. */
public abstract class GpuTexture {
    private final String label;
    protected final GpuFormat format;
    private final int width, height;
    public final int[] pixels;

    protected GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }
}
