/*
 * Stand-in of the game's HUD: extractRenderState records the HUD's drawing for a frame (one return,
 * parameters left as they are, the shape the adapter's HUD hook matches).
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in: the HUD. */
public class Hud {
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
    }
}
