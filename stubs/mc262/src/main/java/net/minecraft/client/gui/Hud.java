/*
 * Stand-in of the game's HUD: extractRenderState records the HUD's drawing for a frame (one return,
 * parameters left as they are, the shape the adapter's HUD hook matches). extractSelectedItemName
 * fills the box the selected item's name is shown in. The script or a test hides the HUD (the
 * game's F1).
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in: the HUD. */
public class Hud {
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
    }

    public void extractSelectedItemName(GuiGraphicsExtractor graphics) {
        graphics.fill(80, 200, 160, 212, 0x80000000);
    }

    // Cosmetics, emotes and badges: whether the HUD is hidden.
    private volatile boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
