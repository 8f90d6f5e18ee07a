/*
 * Stand-in of the game's keyboard handler: keyPress receives a key event from the window (the
 * adapter's key hook gates this method) and hands presses to the open screen; with no screen open
 * it presses, clicks and releases the key mappings of the key. charTyped and preedit hand typed
 * text and the input method's composition to the open screen; on 26.3 and 26.4 only while SDL's
 * text input is started on the window, as SDL sends them. It holds the clipboard text.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.PreeditEvent;
import org.lwjgl.sdl.SDLKeyboard;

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
            InputConstants.Key key = InputConstants.KEYS.getOrCreate(event.key());
            KeyMapping.set(key, action != 0);
            if (action == 1) KeyMapping.click(key);
        }
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.openScreen();
        if (typing(window) && screen != null) screen.charTyped(event);
    }

    public void preedit(long window, PreeditEvent event) {
        Screen screen = minecraft.openScreen();
        if (typing(window) && screen != null) screen.preeditUpdated(event);
    }

    private boolean typing(long window) {
        return window == minecraft.getWindow().handle()
                && (!Minecraft.PEARL || SDLKeyboard.SDL_TextInputActive(window));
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
