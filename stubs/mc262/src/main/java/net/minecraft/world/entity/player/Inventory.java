/*
 * Stand-in of the game's player inventory: the selected hotbar slot.
 */
package net.minecraft.world.entity.player;

/** Stand-in: a player inventory. */
public class Inventory {
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int selected) {
        this.selected = selected;
    }
}
