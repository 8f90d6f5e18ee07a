/*
 * Stand-in of the 26.3 and 26.4 render pass, named in the renderpearl API: it draws into the view
 * of its target, keeping the pipeline, the texture and the uniform buffer bound to it. Shaders
 * can't be run here, so a draw is applied in the plainest form that gives the texels a pass means:
 * each texel drawn is the bound texture's texel at the same place, with the first float of the
 * bound uniform buffer as its alpha (what the motion blur pass's shader outputs). A pipeline with a
 * blend function (translucent) mixes it over the target's texel, each channel
 * target + (texel - target) * alpha; one without writes it in place of the target's. Any other
 * shader work (the world post pass's colour adjustments) is not done.
 */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** Stand-in: a render pass of 26.3 and 26.4. */
public class RenderPass {
    private final GpuTextureView target;
    private CompiledRenderPipeline pipeline;
    private GpuTextureView texture;
    private GpuBuffer uniforms;

    public RenderPass(GpuTextureView target) {
        this.target = target;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        this.texture = texture;
    }

    public void setUniform(String name, GpuBuffer buffer) {
        uniforms = buffer;
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        int[] drawn = target.texture().pixels, sampled = texture.texture().pixels;
        float alpha = uniforms.contents.getFloat(0);
        boolean blend = pipeline.pipeline().colorTargetState().blend().isPresent();
        for (int i = 0; i < drawn.length; i++) {
            int mixed = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int was = drawn[i] >>> shift & 0xFF, texel = sampled[i] >>> shift & 0xFF;
                mixed |= Math.round(was + (texel - was) * alpha) << shift;
            }
            drawn[i] = blend ? mixed : sampled[i];
        }
    }

    public void close() {
    }
}
