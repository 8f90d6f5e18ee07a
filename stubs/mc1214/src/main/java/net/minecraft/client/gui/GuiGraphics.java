/*
 * Stand-in of the 1.21.4 game's GUI draw context: a pose stack, fill, a textured blit through a
 * render type, strings and flush. Nothing is drawn: each fill, blit and string is written to drawn,
 * one line a call, with the pose in force (m00, m01, m10, m11, m30, m31 of the stack's top matrix);
 * a string returns its end x.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** Stand-in: GUI drawing for a frame. */
public class GuiGraphics {
    /** What was drawn, one line a call: "fill", "blit" or "text", its values, then the pose. */
    public final List<String> drawn = new CopyOnWriteArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        keep("fill " + x0 + "," + y0 + "," + x1 + "," + y1 + " color " + Integer.toHexString(color));
    }

    public void blit(Function<ResourceLocation, RenderType> type, ResourceLocation texture, int x, int y,
                     float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
        keep("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height + " from " + u + "," + v
                + " " + uWidth + "x" + vHeight + " of " + textureWidth + "x" + textureHeight
                + " color " + Integer.toHexString(color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        keep("text " + text.getString() + " at " + x + "," + y + " color " + Integer.toHexString(color)
                + (shadow ? " shadow" : ""));
        return x + font.width(text.getString());
    }

    public void flush() {
    }

    private void keep(String line) {
        Matrix4f top = pose.last().pose();
        drawn.add(line + " pose " + top.m00() + "," + top.m01() + "," + top.m10() + "," + top.m11() + ","
                + top.m30() + "," + top.m31());
    }
}
