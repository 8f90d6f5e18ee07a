/*
 * Stand-in of the 26.3 and 26.4 GPU texture, named in the renderpearl API: the 26.2 texture under
 * its new name, its format the same under its 26.3 name.
 */
package com.mojang.renderpearl.api.textures;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.renderpearl.util.UncheckedAutoCloseable;

/** Stand-in: a texture of 26.3 and 26.4. */
public abstract class GpuTexture extends com.mojang.blaze3d.textures.GpuTexture implements UncheckedAutoCloseable {
    public static final int USAGE_COPY_DST = 1, USAGE_TEXTURE_BINDING = 2;

    protected GpuTexture(String label, GpuFormat format, int width, int height) {
        super(label, format, width, height);
    }

    public com.mojang.renderpearl.api.GpuFormat getFormat() {
        return com.mojang.renderpearl.api.GpuFormat.valueOf(format.name());
    }

    /** Frees nothing: the texels are a Java array. */
    @Override
    public void close() {
    }
}
