/*
 * Stand-in of the 1.21.4 game's keyboard handler: keyPress receives a key from the window (the
 * adapter's key hook gates this method) and hands presses to the open screen.
 */
package net.minecraft.client;

/** Stand-in: keyboard input. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        if (window == minecraft.getWindow().getWindow() && action == 1 && minecraft.screen != null) {
            minecraft.screen.keyPressed(key, scancode, modifiers);
        }
    }
}
