/*
 * Stand-in of the 1.21.11 game's Controls screen: its list of key mappings and its "Reset Keys"
 * button. A key pressed while a mapping is selected becomes that mapping's key (Escape unbinds it).
 * The methods that read the options' key mappings read them once each, in the shape the adapter's
 * Controls reads match: render (the reset button is active while a mapping is off its default)
 * and the reset button's action, the first lambda of addFooter (lambda$addFooter$0).
 */
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in: the Controls screen. */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;
    /** The mapping the next key press binds, or null. */
    public KeyMapping selectedKey;
    public KeyBindsList keyBindsList;
    public Button resetButton;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        keyBindsList = new KeyBindsList(this, minecraft);
        addFooter();
    }

    protected void addFooter() {
        resetButton = new Button(Component.translatable("controls.resetAll"), button -> {
            for (KeyMapping mapping : options.keyMappings) mapping.setKey(mapping.getDefaultKey());
            keyBindsList.resetMappingAndUpdateButtons();
        });
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selectedKey == null) return super.keyPressed(event);
        selectedKey.setKey(event.key() == 256 ? InputConstants.UNKNOWN : InputConstants.getKey(event));
        selectedKey = null;
        keyBindsList.resetMappingAndUpdateButtons();
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean changed = false;
        for (KeyMapping mapping : options.keyMappings) {
            if (!mapping.isDefault()) {
                changed = true;
                break;
            }
        }
        resetButton.active = changed;
    }
}
