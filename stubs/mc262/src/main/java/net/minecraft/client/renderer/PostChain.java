/*
 * Stand-in of the game's chain of post-processing passes over a render target; the stand-in's has
 * no passes.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

/** Stand-in: a post chain. */
public class PostChain {
    public void process(RenderTarget target, GraphicsResourceAllocator allocator) {
    }
}
