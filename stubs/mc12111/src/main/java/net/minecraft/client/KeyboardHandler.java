/*
 * Stand-in of the game's keyboard handler: keyPress receives a key event from the window (the
 * adapter's key hook gates this method) and hands presses to the open screen.
 */
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

/** Stand-in: keyboard input. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        if (window == minecraft.getWindow().handle() && action == 1 && minecraft.screen != null) {
            minecraft.screen.keyPressed(event);
        }
    }
}
