/*
 * Stand-in of the 1.8.9 game's player inventory: the hotbar and main slots, the armour and the
 * selected hotbar slot, which the wheel changes.
 */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.item.ItemStack;

/** Stand-in: what the player carries. */
public class InventoryPlayer {
    public final List<ItemStack> mainInventory = new ArrayList<>(Arrays.asList(new ItemStack[36]));
    public final ItemStack[] armorInventory = new ItemStack[4];
    public int currentItem;

    public ItemStack getCurrentItem() {
        return mainInventory.get(currentItem);
    }

    public ItemStack armorItemInSlot(int slot) {
        return armorInventory[slot];
    }

    /** The wheel turned by direction: the next or previous hotbar slot. */
    public void changeCurrentItem(int direction) {
        currentItem = Math.floorMod(currentItem - Integer.signum(direction), 9);
        Main.show("hotbar slot", currentItem + (getCurrentItem() == null ? "" : " " + getCurrentItem().getDisplayName()));
    }
}
