/*
 * Stand-in of the game's render target with textures of its own size.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

/** Stand-in: a texture render target. */
public class TextureTarget extends RenderTarget {
    /** 26.1: a target of the default colour format. */
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        this(label, width, height, useDepth, GpuFormat.RGBA8);
    }

    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat format) {
        super(label, format);
        createBuffers(width, height);
    }
}
