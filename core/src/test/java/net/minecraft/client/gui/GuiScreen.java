/* Test fake of the 1.8.9 screen type (MCP names) for ReplayPlaybackTest. */
package net.minecraft.client.gui;

public class GuiScreen {
}
