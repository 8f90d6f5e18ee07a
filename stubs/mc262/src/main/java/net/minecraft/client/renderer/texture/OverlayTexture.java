/*
 * Stand-in of the game's overlay texture: a 16 by 16 image whose top eight rows hold the hurt tint
 * (0xB2FF0000, the pixel the hit colour hook writes back), uploaded once when made. NO_OVERLAY
 * packs the coordinates of no tint (u 0, v 10). On 26.4 the image is written into a GPU texture,
 * which the renderer binds through getTextureView.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import net.minecraft.client.Minecraft;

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
        if (Minecraft.RELEASE.equals("26.4")) {
            GpuTexture gpu = (GpuTexture) RenderSystem.getDevice().createTexture("Entity Color Overlay", GpuFormat.RGBA8, 16, 16);
            pixels.writeToGpuTexture(RenderSystem.getDevice__264().createCommandEncoder(), gpu, 0, 0, 0, 0);
            view = new GpuTextureView(gpu);
        }
    }

    private GpuTextureView view;

    /** 26.4: the view of the GPU texture, as the renderer binds it. */
    public GpuTextureView getTextureView() {
        return view;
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
