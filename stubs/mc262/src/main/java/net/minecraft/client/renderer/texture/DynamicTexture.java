/*
 * Stand-in of the game's texture made from a pixel image; closing it closes the image. upload
 * counts the uploads of the image in place of sending it to the GPU.
 */
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in: a texture over a NativeImage. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    @Override
    public void close() {
        pixels.close();
    }

    private volatile int uploads;

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }

    /** How many times the image was uploaded. */
    public int uploads() {
        return uploads;
    }
}
