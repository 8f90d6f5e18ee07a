/*
 * Stand-in of the 26.4 texture resources: from2dImage takes a copy of the image's pixels (in place
 * of the upload to the GPU, so the image may be closed then) with the sampler it is drawn with;
 * close drops the copy.
 */
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuSampler;

/** Stand-in: a texture's pixels and sampler on 26.4. */
public final class TextureResources implements AutoCloseable {
    private final String label;
    private final int width;
    private volatile int[] pixels;
    private final GpuSampler sampler;

    private TextureResources(String label, int width, int[] pixels, GpuSampler sampler) {
        this.label = label;
        this.width = width;
        this.pixels = pixels;
        this.sampler = sampler;
    }

    public static TextureResources from2dImage(Supplier<String> label, NativeImage image, GpuSampler sampler) {
        return new TextureResources(label.get(), image.getWidth(), image.getPixels().clone(), sampler);
    }

    /** The texel at x, y; the resources must be open. */
    public int texel(int x, int y) {
        return pixels[y * width + x];
    }

    public GpuSampler sampler() {
        return sampler;
    }

    public boolean closed() {
        return pixels == null;
    }

    @Override
    public void close() {
        pixels = null;
    }

    @Override
    public String toString() {
        return label;
    }
}
