/*
 * Stand-in of the game's screen shown while connecting to a server: its status line and a cancel
 * button.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Stand-in: the connecting screen. */
public class ConnectScreen extends Screen {
    private Component status = Component.translatable("connect.connecting");

    public ConnectScreen() {
        super(Component.translatable("connect.connecting"));
        init();
    }

    @Override
    protected void init() {
        // In this stub, Cancel only changes the status line; the game's cancel button also drops
        // the connection and returns to the previous screen.
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> status =
                Component.translatable("connect.aborted")).bounds(113, 160, 200, 20).build());
    }

    public void updateStatus(Component status) {
        this.status = status;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(Minecraft.getInstance().font, status, 100, 110, 0xFFFFFFFF, true);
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
