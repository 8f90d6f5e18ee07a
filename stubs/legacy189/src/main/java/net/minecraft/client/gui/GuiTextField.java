/*
 * Stand-in of the 1.8.9 game's text field: its text, cursor, position and focus, typing, and
 * drawTextBox, the shape the calculator preview site matches.
 */
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

/** Stand-in: a text field. */
public class GuiTextField extends Gui {
    private final FontRenderer fontRendererInstance;
    public int xPosition;
    public int yPosition;
    private final int width;
    private final int height;
    private String text = "";
    private int lineScrollOffset;
    private int cursorPosition;
    private boolean isFocused;
    private boolean enableBackgroundDrawing = true;
    private boolean visible = true;

    public GuiTextField(int componentId, FontRenderer fontrendererObj, int x, int y, int width, int height) {
        fontRendererInstance = fontrendererObj;
        xPosition = x;
        yPosition = y;
        this.width = width;
        this.height = height;
    }

    /** A key typed while focused: characters are added, Backspace removes one. */
    public boolean textboxKeyTyped(char typedChar, int keyCode) {
        if (!isFocused) {
            return false;
        }
        // Unlike the game's field, this stub edits only at the end of the text, with no length
        // limit, copying, pasting or cursor keys.
        if (keyCode == Keyboard.KEY_BACK && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        } else if (typedChar >= 32 && typedChar != 127) {
            text += typedChar;
        } else {
            return false;
        }
        cursorPosition = text.length();
        return true;
    }

    public void drawTextBox() {
        if (!visible) {
            return;
        }
        if (enableBackgroundDrawing) {
            drawRect(xPosition - 1, yPosition - 1, xPosition + width + 1, yPosition + height + 1, 0xFFA0A0A0);
            drawRect(xPosition, yPosition, xPosition + width, yPosition + height, 0xFF000000);
        }
        int x = enableBackgroundDrawing ? xPosition + 4 : xPosition;
        int y = enableBackgroundDrawing ? yPosition + (height - 8) / 2 : yPosition;
        // The whole text is drawn untrimmed, and the cursor mark is steady while focused, not
        // blinking as in the game.
        fontRendererInstance.drawStringWithShadow(text.substring(lineScrollOffset) + (isFocused ? "_" : ""), x, y,
                0xE0E0E0);
    }

    public String getText() {
        return text;
    }

    public void setText(String textIn) {
        text = textIn;
        cursorPosition = text.length();
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getEnableBackgroundDrawing() {
        return enableBackgroundDrawing;
    }

    public void setEnableBackgroundDrawing(boolean enable) {
        enableBackgroundDrawing = enable;
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }
}
