/*
 * Stand-in of the 1.8.9 game's server list with one server, the stand-in's own: Join Server
 * connects to it (GuiConnecting), Cancel goes back. actionPerformed is the shape the server
 * connections site cancels, and the core adds its settings button to buttonList.
 */
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.GuiConnecting;

/** Stand-in: the multiplayer server list. */
public class GuiMultiplayer extends GuiScreen {
    private final GuiScreen parentScreen;

    public GuiMultiplayer(GuiScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    @Override
    public void initGui() {
        buttonList.add(new GuiButton(1, width / 2 - 154, height - 52, 100, 20, "Join Server"));
        buttonList.add(new GuiButton(0, width / 2 + 4, height - 52, 100, 20, "Cancel"));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawDefaultBackground();
        mc.fontRendererObj.drawStringWithShadow("Stand-in Server  localhost", width / 2f - 100, 40, -1);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        Main.report("server list button " + button.id + " \"" + button.displayString + "\" pressed");
        if (button.id == 1) {
            mc.displayGuiScreen(new GuiConnecting(this, mc, "localhost", 25565));
        } else if (button.id == 0) {
            mc.displayGuiScreen(parentScreen);
        }
    }
}
