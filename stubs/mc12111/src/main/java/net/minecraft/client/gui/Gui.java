/*
 * Stand-in of the game's GUI: render draws the HUD for a frame (one return, parameters left as
 * they are, the shape the adapter's HUD hook matches).
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in: the in-game HUD. */
public class Gui {
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        graphics.fill(2, 2, 12, 12, 0xFFFFFFFF);
    }
}
