/*
 * Stand-in of the game's screen element that takes input; whether it has the keyboard focus.
 */
package net.minecraft.client.gui.components.events;

/** Stand-in: an element of a screen. */
public interface GuiEventListener {
    void setFocused(boolean focused);

    boolean isFocused();
}
