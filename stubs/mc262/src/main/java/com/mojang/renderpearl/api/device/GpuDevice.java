/*
 * Stand-in of the 26.3 and 26.4 graphics device, named in the renderpearl API: the 26.2 device
 * under its new name (RenderSystem's device on every release, so either getDevice gives it), its
 * command encoders the 26.3 ones. It makes textures (the backend's, of a 26.3 format), their views
 * and buffers, and compiles pipelines, at once on the executor given: a compiled pipeline is the
 * pipeline described (no shader is compiled). On 26.4 it is also RenderSystem's pipeline builder,
 * which compiles a pipeline for a pass layout's subpass.
 */
package com.mojang.renderpearl.api.device;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPassLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.ShaderSource;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** Stand-in: the graphics device of 26.3 and 26.4. */
public class GpuDevice extends com.mojang.blaze3d.systems.GpuDevice {
    public GpuDevice(GlDevice backend) {
        super(backend);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int layers,
            int mipLevels) {
        return (GpuTexture) createTexture(label, com.mojang.blaze3d.GpuFormat.valueOf(format.name()), width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(size);
    }

    public CompletableFuture<CompiledRenderPipeline.Pending> compilePipeline(RenderPipeline pipeline,
            ShaderSource shaders, Executor executor) {
        return CompletableFuture.supplyAsync(() -> new CompiledRenderPipeline.Pending(
                new CompiledRenderPipeline(pipeline)), executor);
    }

    public CompletableFuture<CompiledRenderPipeline.Pending> compilePipeline(
            com.mojang.blaze3d.pipeline.RenderPipeline pipeline, RenderPassLayout.Subpass subpass,
            com.mojang.blaze3d.pipeline.ShaderSource shaders, Executor executor) {
        return CompletableFuture.supplyAsync(() -> new CompiledRenderPipeline.Pending(
                new CompiledRenderPipeline(pipeline)), executor);
    }
}
