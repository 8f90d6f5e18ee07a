/*
 * Shared relay of the visual hooks (VisualPatch, bound by VisualSession). Patched game code passes
 * a float with its channel to filter (fog colour channels 0 to 2, sky time 3, 4 and 7, rain 5,
 * thunder 6) and each particle about to be added to admit, always with the token of the hooks that
 * inserted the call. They answer through what bind published under that token: filter maps
 * (channel, vanilla) to the value to use, admit tells whether the particle is added. The filter and
 * the admission are held apart, so the particle session and the Particle Changer hooks (which
 * filter emitter lifetimes) can each bind under their own token. With nothing bound for the token
 * the game's own value stands and every particle is added. This class uses only itself and the
 * JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.function.DoubleBinaryOperator;
import java.util.function.Predicate;

/** Filters visual values and admits particles through the published callbacks. */
public final class VisualRelayV1 {

    /** {token, filter} and {token, admission}, each null when unbound. */
    private static volatile Object[] filterSlot, admissionSlot;

    private VisualRelayV1() {
    }

    /**
     * Publishes filter and admission under token; a null one unbinds what token published in its
     * place and leaves another token's binding there alone.
     */
    public static synchronized void bind(long token, DoubleBinaryOperator filter, Predicate<Object> admission) {
        filterSlot = slot(filterSlot, token, filter);
        admissionSlot = slot(admissionSlot, token, admission);
    }

    private static Object[] slot(Object[] current, long token, Object callback) {
        if (callback != null) return new Object[] {token, callback};
        return current != null && (long) current[0] == token ? null : current;
    }

    /** The float to use for the hooked value on channel. */
    public static float filter(float vanilla, int channel, long scope) {
        Object[] current = filterSlot;
        if (current == null || (long) current[0] != scope) return vanilla;
        return (float) ((DoubleBinaryOperator) current[1]).applyAsDouble(channel, vanilla);
    }

    /** Whether particle is added to the particle engine. */
    @SuppressWarnings("unchecked")
    public static boolean admit(Object particle, long scope) {
        Object[] current = admissionSlot;
        if (current == null || (long) current[0] != scope) return true;
        return ((Predicate<Object>) current[1]).test(particle);
    }
}
