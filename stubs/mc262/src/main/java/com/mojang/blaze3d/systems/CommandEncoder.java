/*
 * Stand-in of the game's GPU command encoder: a texture copy, done at once on the texel arrays.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

/** Stand-in: a command encoder. */
public class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
            int sourceX, int sourceY, int width, int height) {
        for (int row = 0; row < height; row++) {
            System.arraycopy(source.pixels, (sourceY + row) * source.getWidth(0) + sourceX,
                    destination.pixels, (destY + row) * destination.getWidth(0) + destX, width);
        }
    }
}
