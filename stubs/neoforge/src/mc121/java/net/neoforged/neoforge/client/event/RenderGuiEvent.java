/*
 * Stand-in of NeoForge's HUD event on the 1.21 releases: the HUD's graphics and the frame's delta
 * tracker, posted after the HUD is drawn (Post); the 26.x releases' event, in src/main, has their
 * GuiGraphicsExtractor.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/** Stand-in: NeoForge's HUD event. */
public abstract class RenderGuiEvent {
    private final Object graphics;
    private final Object partialTick;

    RenderGuiEvent(Object graphics, Object partialTick) {
        this.graphics = graphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() {
        return (GuiGraphics) graphics;
    }

    public DeltaTracker getPartialTick() {
        return (DeltaTracker) partialTick;
    }

    /** After the HUD is drawn. */
    public static class Post extends RenderGuiEvent {
        public Post(Object graphics, Object partialTick) {
            super(graphics, partialTick);
        }
    }
}
