/*
 * Stand-in of the game's view of a texture (26.3 and 26.4's, its renderpearl subclass, is the one
 * made on every release).
 */
package com.mojang.blaze3d.textures;

/** Stand-in: a texture view. */
public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }
}
