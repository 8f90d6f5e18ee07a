/*
 * Stand-in of the game's creative inventory screen of a player.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the creative inventory screen. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen {
    public CreativeModeInventoryScreen(Player player) {
        super(Component.empty());
    }
}
