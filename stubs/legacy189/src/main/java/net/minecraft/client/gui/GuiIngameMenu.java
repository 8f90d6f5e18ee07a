/*
 * Stand-in of the 1.8.9 game's pause menu: a screen with nothing on it, opened and closed by the
 * stand-in's script.
 */
package net.minecraft.client.gui;

/** Stand-in: the pause menu. */
public class GuiIngameMenu extends GuiScreen {
}
