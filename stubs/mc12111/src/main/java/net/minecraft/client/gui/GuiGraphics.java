/*
 * Stand-in of the game's GUI draw recorder: a pose stack, scissor, fill, textured blit and
 * strings. Nothing is drawn: each fill, blit and string is written to drawn, one line a call, with
 * the pose in force (m00, m01, m10, m11, m20, m21 of the JOML stack's top); the scissor is dropped.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;

/** Stand-in: records GUI drawing for a frame. */
public class GuiGraphics {
    /** What was drawn, one line a call: "fill", "blit" or "text", its values, then the pose. */
    public final List<String> drawn = new CopyOnWriteArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        keep("fill " + x0 + "," + y0 + "," + x1 + "," + y1 + " color " + Integer.toHexString(color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
        keep("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height + " from " + u + "," + v
                + " " + uWidth + "x" + vHeight + " of " + textureWidth + "x" + textureHeight
                + " color " + Integer.toHexString(color));
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        keep("text " + text.getString() + " at " + x + "," + y + " color " + Integer.toHexString(color)
                + (shadow ? " shadow" : ""));
    }

    private void keep(String line) {
        drawn.add(line + " pose " + pose.m00() + "," + pose.m01() + "," + pose.m10() + "," + pose.m11() + ","
                + pose.m20() + "," + pose.m21());
    }
}
