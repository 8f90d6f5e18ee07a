/*
 * Stand-in of the game's overlay texture: a 16 by 16 image whose top eight rows hold the hurt tint
 * (0xB2FF0000, the pixel the hit colour hook writes back), uploaded once when made. NO_OVERLAY
 * packs the coordinates of no tint (u 0, v 10).
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in: the hurt and white-flash overlay texture. */
public class OverlayTexture implements AutoCloseable {
    public static final int NO_OVERLAY = pack(0, 10);
    private final DynamicTexture texture = new DynamicTexture(() -> "Entity Color Overlay", new NativeImage(16, 16, false));

    public OverlayTexture() {
        NativeImage pixels = texture.getPixels();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                pixels.setPixel(x, y, 0xB2FF0000);
            }
        }
        texture.upload();
    }

    /** The texture, as the renderer binds it. */
    public DynamicTexture texture() {
        return texture;
    }

    @Override
    public void close() {
        texture.close();
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
