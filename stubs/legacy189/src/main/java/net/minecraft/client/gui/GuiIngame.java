/*
 * Stand-in of the 1.8.9 game's HUD: renderGameOverlay, called once a frame, draws nothing and has
 * one return, the shape the required HUD hook site matches.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** Stand-in: the in-game HUD. */
public class GuiIngame {
    public GuiIngame(Minecraft mc) {
    }

    public void renderGameOverlay(float partialTicks) {
    }
}
