/*
 * Stand-in of the game's HUD: extractRenderState records the HUD's drawing for a frame (one return,
 * parameters left as they are, the shape the adapter's HUD hook matches), and whether it is hidden
 * (the key that hides the HUD), which the script or a test sets.
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in: the HUD. */
public class Hud {
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
    }

    // World and entities: whether the HUD is hidden.
    private volatile boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
