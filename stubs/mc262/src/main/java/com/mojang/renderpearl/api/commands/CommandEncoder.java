/*
 * Stand-in of the 26.3 and 26.4 GPU command encoder, named in the renderpearl API: the 26.2
 * encoder under its new name, which also copies between 26.3 textures, writes bytes into a
 * buffer's slice and opens render passes over a texture view (26.4: with a pass layout), each done
 * at once on the Java arrays.
 */
package com.mojang.renderpearl.api.commands;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPassLayout;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** Stand-in: a command encoder of 26.3 and 26.4. */
public class CommandEncoder extends com.mojang.blaze3d.systems.CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
            int sourceX, int sourceY, int width, int height) {
        super.copyTextureToTexture(source, destination, mipLevel, destX, destY, sourceX, sourceY, width, height);
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        slice.buffer().contents.put((int) slice.offset(), data, data.position(), data.remaining());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView target, Optional<?> clearColor) {
        return new RenderPass(target);
    }

    public RenderPass createRenderPass(Supplier<String> label, RenderPassLayout layout, GpuTextureView target,
            Optional<?> clearColor) {
        return new RenderPass(target);
    }
}
