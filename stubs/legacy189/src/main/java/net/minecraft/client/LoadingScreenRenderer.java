/*
 * Stand-in of the 1.8.9 game's loading screen: the text shown and, for each progress step, a frame
 * of its own drawn and ended with Minecraft.updateDisplay (the call the themed loading site
 * precedes).
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.main.Main;
import org.lwjgl.opengl.GL11;

/** Stand-in: the loading screen. */
public class LoadingScreenRenderer {
    private final Minecraft mc;
    private String currentlyDisplayedText = "";

    public LoadingScreenRenderer(Minecraft mcIn) {
        mc = mcIn;
    }

    public void displayLoadingString(String message) {
        currentlyDisplayedText = message;
    }

    /** Draws the loading screen at progress percent. */
    public void setLoadingProgress(int progress) {
        GL11.section("loading screen");
        Gui.drawRect(0, 0, mc.displayWidth, mc.displayHeight, 0xFF402010);
        mc.fontRendererObj.drawStringWithShadow(currentlyDisplayedText + " " + progress + "%", 10, 10, -1);
        Main.show("loading", currentlyDisplayedText + " " + progress + "%");
        mc.updateDisplay();
    }
}
