/*
 * Stand-in of the game's screen element that takes input: the type a screen's widgets are added
 * and removed as.
 */
package net.minecraft.client.gui.components.events;

/** Stand-in: an element of a screen. */
public interface GuiEventListener {
}
