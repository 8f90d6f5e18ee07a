/*
 * Stand-in of the 1.8.9 game's survival inventory: the player's stacks, placed as
 * InventoryEffectRenderer places it.
 */
package net.minecraft.client.gui.inventory;

import net.minecraft.client.renderer.InventoryEffectRenderer;
import net.minecraft.entity.player.EntityPlayer;

/** Stand-in: the player's inventory. */
public class GuiInventory extends InventoryEffectRenderer {
    public GuiInventory(EntityPlayer player) {
        super(player.inventory.mainInventory);
    }
}
