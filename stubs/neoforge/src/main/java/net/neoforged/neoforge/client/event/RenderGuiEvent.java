/*
 * Stand-in of NeoForge's HUD event on the 26.x releases: the HUD's graphics and the frame's delta
 * tracker, posted after the HUD is drawn (Post). src/mc121 holds the same event for the 1.21
 * releases, whose graphics are GuiGraphics.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Stand-in: NeoForge's HUD event. */
public abstract class RenderGuiEvent {
    private final Object graphics;
    private final Object partialTick;

    RenderGuiEvent(Object graphics, Object partialTick) {
        this.graphics = graphics;
        this.partialTick = partialTick;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return (GuiGraphicsExtractor) graphics;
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
