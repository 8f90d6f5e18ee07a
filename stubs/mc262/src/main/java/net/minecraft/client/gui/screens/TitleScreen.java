/*
 * Stand-in of the game's title screen: the menu buttons (singleplayer, multiplayer, realms,
 * options, quit, language), each named by its translation key, over the panorama.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Stand-in: the title screen. */
public class TitleScreen extends Screen {
    /** The action of the button last pressed, by its key (the stand-in opens no other screen). */
    public String pressed;

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
        init();
    }

    @Override
    protected void init() {
        int y = 100;
        for (String key : new String[] {"menu.singleplayer", "menu.multiplayer", "menu.online"}) {
            addRenderableWidget(Button.builder(Component.translatable(key), button -> pressed = key)
                    .bounds(113, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> pressed = "menu.options")
                .bounds(113, y + 12, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), button -> pressed = "menu.quit")
                .bounds(215, y + 12, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("options.language"), button -> pressed = "options.language")
                .bounds(89, y + 12, 20, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractPanorama(graphics, partialTick);
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** 26.4: drawn as above, with the graphics alone. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        super.extractRenderState(graphics);
    }
}
