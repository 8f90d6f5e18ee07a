/*
 * Stand-in of the game's texture base class, with the sampler it is drawn with.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;

/** Stand-in: a texture. */
public abstract class AbstractTexture implements AutoCloseable {
    protected GpuSampler sampler;

    @Override
    public void close() {
    }
}
