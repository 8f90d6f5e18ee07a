/*
 * Item Tracker: the local player's inventory, read through the item snapshots, and what changed
 * in it. items lists the non-empty stacks in slot order. changes compares the count of each item
 * id with the counts at the previous call and answers the differences (positive for items gained,
 * negative for items lost), leaving out ids whose count stayed the same. A different level or
 * player object starts the comparison afresh, so joining a world or respawning reports no change;
 * outside a world there is nothing to compare and changes answers an empty map. The equipment
 * flag decides whether the armour and offhand slots count as inventory too.
 */
package neutron.adapter.common.binding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import neutron.spi.port.TrackedInventory;
import neutron.spi.state.ItemState;

/** The local player's inventory and its changes between two reads. */
public final class TrackedInventoryPort implements TrackedInventory {
    private final Supplier<Object> level;
    private final Supplier<Object> player;
    private final Snapshots.Items items;
    private final boolean equipment;
    private final InventorySlots slots;
    private Object lastLevel, lastPlayer;
    private Map<String, Integer> last;

    public TrackedInventoryPort(MemberBindings bindings, Supplier<Object> level, Supplier<Object> player,
            Snapshots.Items items, boolean equipment) {
        this.level = level;
        this.player = player;
        this.items = items;
        this.equipment = equipment;
        slots = new InventorySlots(bindings);
    }

    @Override
    public List<ItemState> items() {
        return items(player.get());
    }

    private List<ItemState> items(Object self) {
        List<ItemState> held = new ArrayList<>();
        for (Object stack : slots.stacks(self, equipment)) {
            ItemState state = items.state(stack);
            if (state != null) held.add(state);
        }
        return held;
    }

    @Override
    public synchronized Map<String, Integer> changes() {
        Object world = level.get();
        Object self = world == null ? null : player.get();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ItemState state : items(self)) {
            counts.merge(state.id(), state.count(), Integer::sum);
        }
        Map<String, Integer> changes = new LinkedHashMap<>();
        if (self != null && world == lastLevel && self == lastPlayer) {
            for (String id : counts.keySet()) changes.put(id, counts.get(id) - last.getOrDefault(id, 0));
            for (String id : last.keySet()) changes.putIfAbsent(id, -last.get(id));
            changes.values().removeIf(difference -> difference == 0);
        }
        lastLevel = world;
        lastPlayer = self;
        last = counts;
        return changes;
    }
}
