/*
 * Stand-in of the game's container menu: its slots (the items in them), its state id and the stack
 * the pointer carries.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Stand-in: a container menu. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    /** A menu of that many empty slots, placed by those who add more. */
    protected AbstractContainerMenu(int slots) {
        for (int i = 0; i < slots; i++) addSlot(new Slot(0, 0));
    }

    public Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** A copy of the items in the slots, in slot order. */
    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.withSize(slots.size(), ItemStack.EMPTY);
        for (int i = 0; i < slots.size(); i++) items.set(i, slots.get(i).getItem());
        return items;
    }

    public int getStateId() {
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }
}
