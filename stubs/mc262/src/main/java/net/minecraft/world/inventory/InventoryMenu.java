/*
 * Stand-in of the game's menu of the player's own inventory.
 */
package net.minecraft.world.inventory;

/** Stand-in: the inventory menu. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(46);
    }
}
