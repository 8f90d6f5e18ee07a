/*
 * Stand-in of the game's GUI renderer: render draws the frame's strata, in order, into the colour
 * texture its target holds at that moment, each rectangle at the window's GUI scale, texels
 * overwritten; 26.1 renders with the frame's uniforms (render(GpuBufferSlice), where the 26.1
 * share-gui hooks sit) and then ends the frame (endFrame, one return, the shape the 26.1 adapter's
 * gui-submitted hook matches), which counts the frames.
 */
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.textures.GpuTexture;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/** Stand-in: the GUI renderer. */
public class GuiRenderer {
    private final GuiRenderState renderState;
    private final RenderTarget target;
    private final Window window;
    private int frames;

    public GuiRenderer(GuiRenderState renderState, RenderTarget target, Window window) {
        this.renderState = renderState;
        this.target = target;
        this.window = window;
    }

    public void render() {
        draw();
    }

    /** 26.1: renders with the frame's uniforms. */
    public void render(GpuBufferSlice uniforms) {
        draw();
    }

    private void draw() {
        GpuTexture color = target.getColorTexture();
        int scale = window.getGuiScale();
        for (GuiRenderState.Node stratum : renderState.strata()) {
            for (GuiRenderState.Node node = stratum; node != null; node = node.up) {
                if (node.guiElementStates == null) continue;
                for (GuiRenderState.Rectangle fill : node.guiElementStates) {
                    int top = Math.round(fill.y0() * scale), bottom = Math.round(fill.y1() * scale);
                    int left = Math.round(fill.x0() * scale), right = Math.round(fill.x1() * scale);
                    for (int y = Math.max(0, top); y < Math.min(target.height, bottom); y++) {
                        for (int x = Math.max(0, left); x < Math.min(target.width, right); x++) {
                            color.pixels[y * target.width + x] = fill.color();
                        }
                    }
                }
            }
        }
    }

    public void endFrame() {
        frames++;
    }
}
