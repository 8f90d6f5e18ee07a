/*
 * Stand-in of the 1.8.9 game's controls screen: initGui lays out its buttons and actionPerformed
 * handles them (the shapes the raw-input sites match); Done saves the options and goes back.
 */
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.main.Main;
import net.minecraft.client.settings.GameSettings;

/** Stand-in: the controls screen. */
public class GuiControls extends GuiScreen {
    private final GuiScreen parentScreen;
    private final GameSettings options;

    public GuiControls(GuiScreen screen, GameSettings settings) {
        parentScreen = screen;
        options = settings;
    }

    @Override
    public void initGui() {
        buttonList.add(new GuiButton(200, width / 2 - 155, height - 29, 150, 20, "Done"));
        buttonList.add(new GuiButton(201, width / 2 + 5, height - 29, 150, 20, "Reset Keys"));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawDefaultBackground();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        Main.report("controls button " + button.id + " \"" + button.displayString + "\" pressed");
        if (button.id == 200) {
            options.saveOptions();
            mc.displayGuiScreen(parentScreen);
        }
    }
}
