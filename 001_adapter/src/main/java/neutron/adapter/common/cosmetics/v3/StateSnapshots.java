/*
 * Values taken while the game extracts a render state, kept for the later draw of that same state.
 * Keys are the render state objects themselves, held weakly and compared by identity (render
 * states do not define equality), so a state the game drops leaves with its value. Extraction and
 * drawing both run on the render thread; the methods are synchronized all the same.
 */
package neutron.adapter.common.cosmetics.v3;

import java.util.Map;
import java.util.WeakHashMap;

/** One value per render state, from extraction to draw. */
public final class StateSnapshots<T> {
    private final Map<Object, T> values = new WeakHashMap<>();

    /** Stores value for state, replacing an earlier one; a null value removes it. */
    public synchronized void publish(Object state, T value) {
        if (value == null) values.remove(state);
        else values.put(state, value);
    }

    /** The value published for state, or null. */
    public synchronized T get(Object state) { return state == null ? null : values.get(state); }

    public synchronized void remove(Object state) { if (state != null) values.remove(state); }

    public synchronized void clear() { values.clear(); }
}
