/*
 * Stand-in of the 1.21.4 game's texture base class, with the filter and clamp it is sampled with.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a texture. */
public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;
    protected boolean clamp;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void setClamp(boolean clamp) {
        this.clamp = clamp;
    }

    @Override
    public void close() {
    }
}
