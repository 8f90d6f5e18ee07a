/*
 * Stand-in of the game's screenshot reader: the colour texels of a render target as an image,
 * handed to the callback.
 */
package net.minecraft.client;

import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in: screenshots. */
public final class Screenshot {
    private Screenshot() {
    }

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        int[] texels = target.getColorTexture().pixels;
        for (int i = 0; i < texels.length; i++) image.setPixel(i % target.width, i / target.width, texels[i]);
        callback.accept(image);
    }
}
