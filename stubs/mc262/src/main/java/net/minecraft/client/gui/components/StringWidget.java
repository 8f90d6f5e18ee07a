/*
 * Stand-in of the game's text label: a widget that draws its message in a colour at its place
 * (one text call, the call the menu style's label part names).
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in: a text label. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private int color = 0xFFFFFFFF;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public StringWidget setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, getMessage(), getX(), getY() + (getHeight() - 8) / 2, color, true);
    }

    /** 26.4: drawn alike, with the graphics alone. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        graphics.text(font, getMessage(), getX(), getY() + (getHeight() - 8) / 2, color, true);
    }
}
