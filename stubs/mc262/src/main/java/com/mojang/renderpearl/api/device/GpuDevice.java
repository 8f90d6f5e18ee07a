/*
 * Stand-in of the 26.4 graphics device, named in the renderpearl API: the 26.2 device under its
 * new name (RenderSystem's device on every release, so either getDevice gives it), its command
 * encoders the 26.4 ones.
 */
package com.mojang.renderpearl.api.device;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.renderpearl.api.commands.CommandEncoder;

/** Stand-in: the graphics device of 26.4. */
public class GpuDevice extends com.mojang.blaze3d.systems.GpuDevice {
    public GpuDevice(GlDevice backend) {
        super(backend);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
