/*
 * Shared relay of the visual hooks (VisualPatch, bound by VisualSession). Patched game code passes
 * a float with its channel to filter (fog colour channels 0 to 2, sky time 3, 4 and 7, rain 5,
 * thunder 6) and each particle about to be added to admit, always with the token of the hooks that
 * inserted the call. They answer through what bind published under that token: filter maps
 * (channel, vanilla) to the value to use, admit tells whether the particle is added. With nothing
 * bound for the token the game's own value stands and every particle is added. This class uses
 * only itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.function.DoubleBinaryOperator;
import java.util.function.Predicate;

/** Filters visual values and admits particles through the published callbacks. */
public final class VisualRelayV1 {

    /** {token, filter or null, admission or null}, or null when unbound. */
    private static volatile Object[] bound;

    private VisualRelayV1() {
    }

    /**
     * Publishes filter and admission under token; null for both unbinds what token published.
     */
    public static synchronized void bind(long token, DoubleBinaryOperator filter, Predicate<Object> admission) {
        Object[] current = bound;
        if (filter != null || admission != null) bound = new Object[] {token, filter, admission};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The float to use for the hooked value on channel. */
    public static float filter(float vanilla, int channel, long scope) {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[1] == null) return vanilla;
        return (float) ((DoubleBinaryOperator) current[1]).applyAsDouble(channel, vanilla);
    }

    /** Whether particle is added to the particle engine. */
    @SuppressWarnings("unchecked")
    public static boolean admit(Object particle, long scope) {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[2] == null) return true;
        return ((Predicate<Object>) current[2]).test(particle);
    }
}
