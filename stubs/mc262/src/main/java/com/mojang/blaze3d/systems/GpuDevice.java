/*
 * Stand-in of the game's graphics device: it makes textures and command encoders through its
 * backend (OpenGL in the stand-in).
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.textures.GpuTexture;

/** Stand-in: the graphics device. */
public class GpuDevice {
    private final GlDevice backend;

    public GpuDevice(GlDevice backend) {
        this.backend = backend;
    }

    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) {
        return backend.createTexture(label, format, width, height);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
