/*
 * Stand-in of the game's OpenGL texture: a texture with its GL name (a GpuTexture under 26.3 and 26.4's name
 * too).
 */
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

/** Stand-in: an OpenGL texture. */
public class GlTexture extends GpuTexture {
    private final int id;

    GlTexture(int id, String label, GpuFormat format, int width, int height) {
        super(label, format, width, height);
        this.id = id;
    }

    public int glId() {
        return id;
    }
}
