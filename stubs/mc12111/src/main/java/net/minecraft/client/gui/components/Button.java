/*
 * Stand-in of the game's button: a label, whether it is active, and the action a press runs.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in: a button. */
public class Button {
    public final Component message;
    public boolean active = true;
    private final OnPress onPress;

    public Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /** Stand-in: what a press does. */
    public interface OnPress {
        void onPress(Button button);
    }
}
