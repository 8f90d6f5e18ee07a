/*
 * Stand-in of the 26.4 view of a texture, named in the renderpearl API.
 */
package com.mojang.renderpearl.api.textures;

/** Stand-in: a texture view of 26.4. */
public record GpuTextureView(GpuTexture texture) {
}
