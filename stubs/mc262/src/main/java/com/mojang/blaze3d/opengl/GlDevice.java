/*
 * Stand-in of the game's OpenGL device: textures it makes get their names from GL.
 */
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.textures.GpuTexture;
import org.lwjgl.opengl.GL11;

/** Stand-in: the OpenGL device. */
public class GlDevice {
    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) {
        return new GlTexture(GL11.glGenTextures(), label, format, width, height);
    }
}
