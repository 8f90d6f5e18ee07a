/*
 * Stand-in of the game's Controls screen: the list of key mappings and a button that resets them
 * all. Clicking a mapping's key button selects it, and the next key pressed binds it (Escape
 * unbinds it) and makes the key table again. The reset-all button's action (lambda$addFooter$0)
 * and the draw each read the options' keyMappings once, the reads the Controls hooks of the
 * adapter route through their view of the list.
 */
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in: the key binds screen. */
public class KeyBindsScreen extends Screen {
    private static final int ESCAPE = 256;
    protected final Screen lastScreen;
    protected final Options options;
    /** The mapping whose key the next key press sets, or null. */
    public KeyMapping selectedKey;
    public KeyBindsList keyBindsList;
    public Button resetButton;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
        init();
    }

    @Override
    protected void init() {
        keyBindsList = new KeyBindsList(this, Minecraft.getInstance());
        addFooter();
    }

    protected void addFooter() {
        resetButton = addRenderableWidget(Button.builder(Component.translatable("controls.resetAll"), button -> {
            for (KeyMapping mapping : options.keyMappings) mapping.setKey(mapping.getDefaultKey());
            keyBindsList.resetMappingAndUpdateButtons();
        }).bounds(10, 200, 150, 20).build());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selectedKey == null) return super.keyPressed(event);
        selectedKey.setKey(event.key() == ESCAPE ? InputConstants.UNKNOWN
                : InputConstants.KEYS.getOrCreate(event.key()));
        selectedKey = null;
        keyBindsList.resetMappingAndUpdateButtons();
        return true;
    }

    /** The reset-all button is usable while a mapping is off its default. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean changed = false;
        for (KeyMapping mapping : options.keyMappings) changed |= !mapping.isDefault();
        resetButton.active = changed;
        resetButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
