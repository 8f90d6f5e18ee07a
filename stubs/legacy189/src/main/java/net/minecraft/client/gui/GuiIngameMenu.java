/*
 * Stand-in of the 1.8.9 game's pause menu: back to the game, or disconnect (back to the title
 * screen).
 */
package net.minecraft.client.gui;

import java.io.IOException;

/** Stand-in: the pause menu. */
public class GuiIngameMenu extends GuiScreen {
    @Override
    public void initGui() {
        buttonList.add(new GuiButton(4, width / 2 - 100, height / 4 + 24, "Back to Game"));
        buttonList.add(new GuiButton(1, width / 2 - 100, height / 4 + 120, "Disconnect"));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawDefaultBackground();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        if (button.id == 1) {
            mc.getNetHandler().getNetworkManager().closeChannel();
            mc.loadWorld(null);
        } else if (button.id == 4) {
            mc.displayGuiScreen(null);
        }
    }
}
