/*
 * Stand-in of the game's render target with textures of its own size.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

/** Stand-in: a texture render target. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat format) {
        super(label, format);
        createBuffers(width, height);
    }
}
