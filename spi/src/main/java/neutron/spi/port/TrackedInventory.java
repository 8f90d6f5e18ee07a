/*
 * Item Tracker: the local player's inventory, offered when the item snapshots bound.
 */
package neutron.spi.port;

import java.util.List;
import java.util.Map;

import neutron.spi.state.ItemState;

/** Tracked inventory. */
public interface TrackedInventory {

    /** The non-empty stacks of the inventory, in slot order. */
    List<ItemState> items();

    /** Count changes per item id since the previous call; empty after a world or player change. */
    Map<String, Integer> changes();
}
