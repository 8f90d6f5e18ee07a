/*
 * Stand-in of the game's pause screen: the screen the stand-in's script opens and closes.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in: the pause screen. */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }
}
