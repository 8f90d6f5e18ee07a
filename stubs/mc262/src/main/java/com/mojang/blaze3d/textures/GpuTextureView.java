/*
 * Stand-in of the game's view of a texture.
 */
package com.mojang.blaze3d.textures;

/** Stand-in: a texture view. */
public record GpuTextureView(GpuTexture texture) {
}
