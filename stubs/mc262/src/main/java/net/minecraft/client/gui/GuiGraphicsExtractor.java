/*
 * Stand-in of the game's GUI draw recorder: a pose stack, scissor, fill and textured blit. Fills
 * go to the frame's GUI render state when it has one; text drawn is kept, in order, for reading;
 * the other calls are accepted and dropped.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;

/** Stand-in: records GUI drawing for a frame. */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final GuiRenderState state;

    public GuiGraphicsExtractor() {
        this(null);
    }

    public GuiGraphicsExtractor(GuiRenderState state) {
        this.state = state;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if (state != null) state.submitGuiElement(new GuiRenderState.Rectangle(x0, y0, x1, y1, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int uWidth, int vHeight, int textureWidth,
                     int textureHeight, int color) {
    }

    // Cosmetics, emotes and badges: text, kept.
    private final List<Component> texts = new CopyOnWriteArrayList<>();

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text);
    }

    /** The text drawn so far, in order. */
    public List<Component> texts() {
        return texts;
    }
}
