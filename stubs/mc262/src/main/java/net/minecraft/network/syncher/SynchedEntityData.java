/*
 * Stand-in of the game's tracked entity values: the values set away from their defaults.
 */
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: tracked entity values. */
public final class SynchedEntityData {
    public final List<DataValue> changed = new ArrayList<>();

    /** The values that differ from their defaults, or null when none does. */
    public List<DataValue> getNonDefaultValues() {
        return changed.isEmpty() ? null : List.copyOf(changed);
    }

    /** Stand-in: one tracked value, by its id. */
    public record DataValue(int id, String value) {
    }
}
