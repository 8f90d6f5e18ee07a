/*
 * Stand-in of the game's overlay, shown over everything while resources load.
 */
package net.minecraft.client.gui.screens;

/** Stand-in: an overlay. */
public abstract class Overlay {
}
