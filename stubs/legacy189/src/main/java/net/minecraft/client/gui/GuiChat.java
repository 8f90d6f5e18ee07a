/*
 * Stand-in of the 1.8.9 game's chat input: a text field; Enter sends its text as the player's chat
 * message and closes the screen.
 */
package net.minecraft.client.gui;

import java.io.IOException;

import org.lwjgl.input.Keyboard;

/** Stand-in: typing a chat message. */
public class GuiChat extends GuiScreen {
    private GuiTextField inputField;

    @Override
    public void initGui() {
        inputField = new GuiTextField(0, fontRendererObj, 4, height - 12, width - 4, 12);
        inputField.setEnableBackgroundDrawing(false);
        inputField.setFocused(true);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_RETURN) {
            String text = inputField.getText().trim();
            if (!text.isEmpty()) {
                mc.thePlayer.sendChatMessage(text);
            }
            mc.displayGuiScreen(null);
        } else if (keyCode == Keyboard.KEY_ESCAPE) {
            mc.displayGuiScreen(null);
        } else {
            inputField.textboxKeyTyped(typedChar, keyCode);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawRect(2, height - 14, width - 2, height - 2, Integer.MIN_VALUE);
        inputField.drawTextBox();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
