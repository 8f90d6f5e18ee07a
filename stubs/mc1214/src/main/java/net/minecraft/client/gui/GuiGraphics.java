/*
 * Stand-in of the 1.21.4 game's GUI draw context: a pose stack, fill, a textured blit through a
 * render type, and flush. The calls are accepted and dropped; nothing is drawn.
 */
package net.minecraft.client.gui;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: GUI drawing for a frame. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void blit(Function<ResourceLocation, RenderType> type, ResourceLocation texture, int x, int y,
                     float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
    }

    public void flush() {
    }
}
