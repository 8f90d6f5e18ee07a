/*
 * Stand-in of the game's texture base class, with the sampler it is drawn with.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a texture. */
public abstract class AbstractTexture implements AutoCloseable {
    /** A blaze3d GpuSampler up to 26.2, a renderpearl one on 26.3 (one field for both). */
    protected Object sampler;

    @Override
    public void close() {
    }
}
