/*
 * Stand-in of the game's mouse button event as screens receive it: position and button.
 */
package net.minecraft.client.input;

/** Stand-in: a mouse button event. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }
}
