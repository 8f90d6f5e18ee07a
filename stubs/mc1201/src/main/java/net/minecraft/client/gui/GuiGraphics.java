/*
 * Stand-in of the 1.20.1 game's GUI draw context: a pose stack, fill, a textured blit, strings in
 * a font, and the flushes of what it batched. Nothing is drawn: each fill, blit and string is kept
 * in drawn with its corners through the pose in force (GUI units), its colour and its texture or
 * text.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

/** Stand-in: GUI drawing for a frame. */
public class GuiGraphics {
    /** One kept draw: "fill", "blit" or "text", its posed corners, ARGB colour and texture or text. */
    public record Drawn(String kind, float x0, float y0, float x1, float y1, int color, Object source) {
    }

    /** What was drawn, in order. */
    public final List<Drawn> drawn = new CopyOnWriteArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    private void keep(String kind, float x0, float y0, float x1, float y1, int color, Object source) {
        Vector3f from = pose.last().pose().transformPosition(new Vector3f(x0, y0, 0));
        Vector3f to = pose.last().pose().transformPosition(new Vector3f(x1, y1, 0));
        drawn.add(new Drawn(kind, from.x, from.y, to.x, to.y, color, source));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        keep("fill", x0, y0, x1, y1, color, null);
    }

    public void innerBlit(ResourceLocation texture, int x0, int x1, int y0, int y1, int z, float u0, float u1,
                          float v0, float v1, float red, float green, float blue, float alpha) {
        keep("blit", x0, y0, x1, y1, Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16
                | Math.round(green * 255) << 8 | Math.round(blue * 255), texture);
    }

    /** Draws text with its top-left at x, y; returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        int width = font.width(text.getString());
        keep("text", x, y, x + width, y + font.lineHeight, color, text.getString());
        return x + width;
    }

    public void flush() {
    }

    public void flushIfManaged() {
    }
}
