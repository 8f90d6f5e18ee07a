/*
 * Stand-in of the game's render system: the sampler cache, and fenced tasks, which run at once
 * since the stand-in has no GPU work to wait for, the graphics device (OpenGL; 26.4's getDevice
 * gives it under its renderpearl name, getDevice__264, renamed getDevice after compiling; on 26.4
 * it is the pipeline builder too), and the dynamic uniforms draws write.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.opengl.GlDevice;
import net.minecraft.client.renderer.DynamicUniforms;

/** Stand-in: render system entry points. */
public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static void queueFencedTask(Runnable task) {
        task.run();
    }

    private static final com.mojang.renderpearl.api.device.GpuDevice DEVICE =
            new com.mojang.renderpearl.api.device.GpuDevice(new GlDevice());

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static com.mojang.renderpearl.api.device.GpuDevice getDevice__264() {
        return DEVICE;
    }

    public static com.mojang.renderpearl.api.device.GpuDevice getPipelineBuilder() {
        return DEVICE;
    }

    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }
}
