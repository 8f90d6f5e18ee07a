/*
 * Stand-in of the game's GPU texture; the stand-in uploads nothing to it.
 */
package com.mojang.blaze3d.textures;

/** Stand-in: a texture on the GPU. */
public abstract class GpuTexture {
}
