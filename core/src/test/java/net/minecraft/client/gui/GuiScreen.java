/*
 * Test fake of the 1.8.9 screen type (MCP names) for ReplayPlaybackTest (its width), and the
 * method the screen's mouse input site matches (GameTransformerTest).
 */
package net.minecraft.client.gui;

public class GuiScreen {
    public int width = 400;

    public void handleMouseInput() {
    }
}
