/*
 * Stand-in of the game's renderer: the main render target, the post chain and the GUI renderer
 * with its render state. render draws the world (the stand-in's world is the target cleared to
 * black), runs the post chain, pops the profiler section (the point the world frame hook follows),
 * then draws the GUI and resets its state for the next frame.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.util.profiling.Profiler;
import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in: the game renderer. */
public class GameRenderer {
    private final RenderTarget mainRenderTarget;
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;
    private final PostChain postEffect = new PostChain();
    private final GraphicsResourceAllocator resourceAllocator = GraphicsResourceAllocator.UNPOOLED;

    public GameRenderer(int width, int height, int guiScale) {
        mainRenderTarget = new TextureTarget("Main", width, height, true, GpuFormat.RGBA8);
        guiRenderer = new GuiRenderer(guiRenderState, mainRenderTarget, guiScale);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GuiRenderState guiRenderState() {
        return guiRenderState;
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        ProfilerFiller profiler = Profiler.get();
        profiler.push("world");
        mainRenderTarget.clear(0xFF000000);
        postEffect.process(mainRenderTarget, resourceAllocator);
        profiler.pop();
        guiRenderer.render();
        guiRenderState.reset();
    }
}
