/*
 * Stand-in of the game's button: a widget with a label, whether it is active, and the action a
 * press runs; made directly (at 0,0, 150x20) or through a builder (label and action, then its
 * bounds).
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in: a button. */
public class Button extends AbstractWidget {
    public final Component message;
    public boolean active = true;
    private final OnPress onPress;

    public Button(Component message, OnPress onPress) {
        this(0, 0, 150, 20, message, onPress);
    }

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    /** Stand-in: what a press does. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** Stand-in: builds a button. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
