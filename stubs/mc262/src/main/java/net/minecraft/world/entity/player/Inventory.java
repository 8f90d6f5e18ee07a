/*
 * Stand-in of the game's player inventory: 36 slots of its own (the hotbar first, the selected
 * one held in the main hand), then the player's feet, legs, chest, head and offhand slots.
 */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Stand-in: a player's inventory. */
public class Inventory {
    private static final EquipmentSlot[] EQUIPMENT = {
        EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND
    };

    private final Player player;
    private final ItemStack[] items = new ItemStack[36];
    private volatile int selected;

    Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length + EQUIPMENT.length;
    }

    public ItemStack getItem(int slot) {
        return slot < items.length ? items[slot] : player.getItemBySlot(EQUIPMENT[slot - items.length]);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.length) items[slot] = stack;
        else player.setItemSlot(EQUIPMENT[slot - items.length], stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }
}
