/*
 * Stand-in of the game's screen shown while a level loads.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in: the level loading screen. */
public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() {
        super(Component.literal("Loading terrain"));
    }
}
