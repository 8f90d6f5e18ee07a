/*
 * Stand-in of the 1.8.9 game's title screen: its buttons under the ids the core looks for (1
 * single player, 2 multiplayer, 14 realms, 0 options, 5 language, 4 quit), the panorama
 * (renderSkybox) and the drawScreen, mouseClicked and actionPerformed the title sites cancel.
 * Single player and multiplayer both lead to the server list; Realms has no service here.
 */
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.main.Main;

/** Stand-in: the title screen. */
public class GuiMainMenu extends GuiScreen {
    private int panoramaTimer;

    @Override
    public void initGui() {
        int y = height / 4 + 48;
        buttonList.add(new GuiButton(1, width / 2 - 100, y, "Singleplayer"));
        buttonList.add(new GuiButton(2, width / 2 - 100, y + 24, "Multiplayer"));
        buttonList.add(new GuiButton(14, width / 2 - 100, y + 48, "Minecraft Realms"));
        buttonList.add(new GuiButton(0, width / 2 - 100, y + 84, 98, 20, "Options..."));
        buttonList.add(new GuiButton(4, width / 2 + 2, y + 84, 98, 20, "Quit Game"));
        buttonList.add(new GuiButton(5, width / 2 - 124, y + 84, 20, 20, "L"));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        renderSkybox(mouseX, mouseY, partialTicks);
        mc.fontRendererObj.drawStringWithShadow("Minecraft 1.8.9", 2, height - 10, -1);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    /** The rotating panorama behind the title. */
    private void renderSkybox(int mouseX, int mouseY, float partialTicks) {
        panoramaTimer++;
        drawRect(0, 0, width, height, 0xFF203040);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        Main.report("title menu button " + button.id + " \"" + button.displayString + "\" pressed");
        switch (button.id) {
            case 0 -> mc.displayGuiScreen(new GuiOptions(this, mc.gameSettings));
            case 1, 2 -> mc.displayGuiScreen(new GuiMultiplayer(this));
            case 4 -> mc.shutdownMinecraftApplet();
            default -> { }
        }
    }
}
