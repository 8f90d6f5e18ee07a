/*
 * Stand-in of the 1.20.1 game's texture base class, with the filter it is sampled with.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a texture. */
public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
    }
}
