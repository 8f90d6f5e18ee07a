/*
 * Stand-in of the game's keyboard handler: keyPress receives a key event from the window (the
 * adapter's key hook gates this method) and hands presses to the open screen; with no screen open
 * it presses, clicks and releases the key mappings of the key. It holds the clipboard text.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Stand-in: keyboard input. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.openScreen();
        if (window == minecraft.getWindow().handle() && action == 1 && screen != null) {
            screen.keyPressed(event);
        }
        if (window == minecraft.getWindow().handle() && screen == null) {
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
            KeyMapping.set(key, action != 0);
            if (action == 1) KeyMapping.click(key);
        }
    }

    // Chat: the clipboard.
    private volatile String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
