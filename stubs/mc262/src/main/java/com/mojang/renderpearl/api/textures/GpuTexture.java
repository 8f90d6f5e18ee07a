/*
 * Stand-in of the 26.4 GPU texture, named in the renderpearl API: the 26.2 texture under its new
 * name.
 */
package com.mojang.renderpearl.api.textures;

import com.mojang.blaze3d.GpuFormat;

/** Stand-in: a texture of 26.4. */
public abstract class GpuTexture extends com.mojang.blaze3d.textures.GpuTexture {
    protected GpuTexture(String label, GpuFormat format, int width, int height) {
        super(label, format, width, height);
    }
}
