/*
 * Stand-in of the game's survival inventory screen of a player.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the inventory screen. */
public class InventoryScreen extends AbstractContainerScreen {
    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
    }
}
