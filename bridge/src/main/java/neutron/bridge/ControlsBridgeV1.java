/*
 * Relay for the Controls screen reads (ControlsReads). Every read of the options' key mapping array
 * in the patched Controls screen methods goes through view, which answers the array the screen
 * should list: the bound view of it, as an array of the bound array type, or the game's own array
 * while no view is bound. This class uses only itself and the JDK, so an adapter can define it from
 * its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.Arrays;
import java.util.function.UnaryOperator;

/** Lets the bound view decide which key mappings the Controls screen lists. */
public final class ControlsBridgeV1 {

    /** {Class array type, UnaryOperator view}, or null when unbound. */
    private static volatile Object[] bound;

    private ControlsBridgeV1() {
    }

    /** Binds view for arrays of arrayType (the key mapping array class). */
    public static synchronized void bind(Class<?> arrayType, UnaryOperator<Object[]> view) {
        bound = new Object[] {arrayType, view};
    }

    /** Unbinds view if it is the one bound for arrayType. */
    public static synchronized void unbind(Class<?> arrayType, UnaryOperator<Object[]> view) {
        Object[] current = bound;
        if (current != null && current[0] == arrayType && current[1] == view) bound = null;
    }

    /** The key mappings the screen reads in place of mappings. */
    @SuppressWarnings("unchecked")
    public static Object[] view(Object[] mappings) {
        Object[] current = bound;
        if (current == null || !((Class<?>) current[0]).isInstance(mappings)) return mappings;
        Object[] result = ((UnaryOperator<Object[]>) current[1]).apply(mappings);
        Class<? extends Object[]> type = (Class<? extends Object[]>) current[0];
        return type.isInstance(result) ? result : Arrays.copyOf(result, result.length, type);
    }
}
