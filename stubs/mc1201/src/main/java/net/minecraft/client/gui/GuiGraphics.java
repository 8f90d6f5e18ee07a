/*
 * Stand-in of the 1.20.1 game's GUI draw context: a pose stack, fill, a textured blit, and the
 * flushes of what it batched. The calls are accepted and dropped; nothing is drawn.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: GUI drawing for a frame. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void innerBlit(ResourceLocation texture, int x0, int x1, int y0, int y1, int z, float u0, float u1,
                          float v0, float v1, float red, float green, float blue, float alpha) {
    }

    public void flush() {
    }

    public void flushIfManaged() {
    }
}
