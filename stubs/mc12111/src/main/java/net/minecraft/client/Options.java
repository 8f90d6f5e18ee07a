/*
 * Stand-in of the game's options: whether the HUD is hidden (F1).
 */
package net.minecraft.client;

/** Stand-in: the game options. */
public class Options {
    public boolean hideGui;
}
