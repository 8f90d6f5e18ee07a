/*
 * Stand-in of the 26.3 and 26.4 view of a texture, named in the renderpearl API: the 26.2 view
 * under its new name.
 */
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.util.UncheckedAutoCloseable;

/** Stand-in: a texture view of 26.3 and 26.4. */
public class GpuTextureView extends com.mojang.blaze3d.textures.GpuTextureView implements UncheckedAutoCloseable {
    public GpuTextureView(GpuTexture texture) {
        super(texture);
    }

    @Override
    public GpuTexture texture() {
        return (GpuTexture) super.texture();
    }

    /** Frees nothing: the view holds no GPU memory. */
    @Override
    public void close() {
    }
}
