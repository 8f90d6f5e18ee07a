/*
 * The stacks in a player's inventory, slot by slot, for the inventory ports. Slots 0 to 35 are the
 * hotbar and the main inventory on every release; the slots after them hold the armour and the
 * offhand, and are read only when asked for.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

/** Reads a player's inventory stacks. */
final class InventorySlots {
    private static final String INVENTORY = "net/minecraft/world/entity/player/Inventory";
    private static final int MAIN = 36;

    private final MethodHandle inventory, size, item;

    InventorySlots(MemberBindings bindings) {
        inventory = bindings.bind("net/minecraft/world/entity/player/Player#getInventory()L" + INVENTORY + ";",
                MemberBindings.Kind.VIRTUAL);
        size = bindings.bind(INVENTORY + "#getContainerSize()I", MemberBindings.Kind.VIRTUAL);
        item = bindings.bind(INVENTORY + "#getItem(I)Lnet/minecraft/world/item/ItemStack;",
                MemberBindings.Kind.VIRTUAL);
    }

    /** The player's stacks in slot order, empty ones included; none for a null player. */
    List<Object> stacks(Object player, boolean equipment) {
        List<Object> stacks = new ArrayList<>();
        if (player == null) return stacks;
        Object held = MemberBindings.call(inventory, player);
        int slots = (Integer) MemberBindings.call(size, held);
        for (int slot = 0; slot < (equipment ? slots : Math.min(MAIN, slots)); slot++) {
            stacks.add(MemberBindings.call(item, held, slot));
        }
        return stacks;
    }
}
