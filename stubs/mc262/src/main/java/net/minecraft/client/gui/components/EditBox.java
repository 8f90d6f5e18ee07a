/*
 * Stand-in of the game's text field: its text (at most maxLength characters), the cursor and the
 * first character shown, and whether it has a border. A bordered field is drawn as an outer and an
 * inner box (the two fills the menu style's field parts name), its text 4 units in and centred in
 * the height; textX and textY hold where the text went.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in: a text field. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int displayPos;
    private int cursorPos;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textX;
    private int textY;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text, cut to the longest allowed, with the cursor after it. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        displayPos = Math.min(displayPos, cursorPos);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    /** 26.4: drawn as below, its two fills in its own body (one return: the calculator draws after it). */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        if (isVisible()) {
            if (bordered) {
                graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1,
                        isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
                graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            }
            extractText(graphics);
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) return;
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1,
                    isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        extractText(graphics);
    }

    private void extractText(GuiGraphicsExtractor graphics) {
        textX = bordered ? getX() + 4 : getX();
        textY = bordered ? getY() + (height - 8) / 2 : getY();
        String shown = value.substring(displayPos);
        while (font.width(shown) > getInnerWidth()) shown = shown.substring(0, shown.length() - 1);
        graphics.text(font, shown, textX, textY, 0xFFE0E0E0, textShadow);
    }
}
