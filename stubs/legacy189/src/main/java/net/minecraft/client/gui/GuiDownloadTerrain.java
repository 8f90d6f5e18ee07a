/*
 * Stand-in of the 1.8.9 game's "Downloading terrain" screen, shown between joining and the
 * player's position arriving; its drawScreen is the shape the themed loading site matches.
 */
package net.minecraft.client.gui;

import net.minecraft.client.network.NetHandlerPlayClient;

/** Stand-in: downloading terrain. */
public class GuiDownloadTerrain extends GuiScreen {
    public GuiDownloadTerrain(NetHandlerPlayClient netHandler) {
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawBackground(0);
        mc.fontRendererObj.drawStringWithShadow("Downloading terrain", width / 2f - 57, height / 2f - 50, -1);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }
}
