/*
 * Stand-in of the 1.8.9 game's screen base class: the size fields and the draw, input and close
 * methods that the core's generated screen overrides, all empty here.
 */
package net.minecraft.client.gui;

import java.io.IOException;

/** Stand-in: a screen. */
public class GuiScreen {
    public int width;
    public int height;

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    }

    protected void keyTyped(char typedChar, int keyCode) throws IOException {
    }

    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
    }

    protected void mouseReleased(int mouseX, int mouseY, int state) {
    }

    public void handleMouseInput() throws IOException {
    }

    public void onGuiClosed() {
    }

    public boolean doesGuiPauseGame() {
        return true;
    }
}
