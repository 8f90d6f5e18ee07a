/*
 * Stand-in of the 1.8.9 game's options screen: the ways to the controls and the resource packs,
 * and Done, which saves the options.
 */
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.settings.GameSettings;

/** Stand-in: the options screen. */
public class GuiOptions extends GuiScreen {
    private final GuiScreen parentScreen;
    private final GameSettings settings;

    public GuiOptions(GuiScreen parentScreen, GameSettings settings) {
        this.parentScreen = parentScreen;
        this.settings = settings;
    }

    @Override
    public void initGui() {
        // Only these three buttons are built here, whereas the game's options screen also has
        // sliders and buttons for its other option pages.
        buttonList.add(new GuiButton(100, width / 2 - 155, height / 6 + 72, 150, 20, "Controls..."));
        buttonList.add(new GuiButton(105, width / 2 + 5, height / 6 + 72, 150, 20, "Resource Packs..."));
        buttonList.add(new GuiButton(200, width / 2 - 100, height / 6 + 168, "Done"));
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawDefaultBackground();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        switch (button.id) {
            case 100 -> mc.displayGuiScreen(new GuiControls(this, settings));
            case 105 -> mc.displayGuiScreen(new GuiScreenResourcePacks(this));
            case 200 -> {
                settings.saveOptions();
                mc.displayGuiScreen(parentScreen);
            }
            default -> { }
        }
    }
}
