/*
 * Relay for the mob size hooks (VisualPatch MOB_EXTRACT and MOB_DRAW, bound by MobSizeHooks).
 * Patched code reports, with the token of the hooks that inserted the call, the entity and render
 * state when a mob's render state is extracted (extract) and the two values passed before a mob's
 * model is drawn (draw). They go to the consumers bound under that token; with none bound nothing
 * happens. This class uses only itself and the JDK, so an adapter can define it from its bytes
 * beside Bridge.
 */
package neutron.bridge;

import java.util.function.BiConsumer;

/** Hands mob render steps to the bound mob size hooks. */
public final class MobSizeRelay {

    /** {token, extract consumer, draw consumer}, or null when unbound. */
    private static volatile Object[] bound;

    private MobSizeRelay() {
    }

    /** Binds extract and draw under token; null for both unbinds what token bound. */
    public static synchronized void bind(long token, BiConsumer<Object, Object> extract,
            BiConsumer<Object, Object> draw) {
        Object[] current = bound;
        if (extract != null || draw != null) bound = new Object[] {token, extract, draw};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** A mob's render state is being extracted from the entity. */
    public static void extract(Object entity, Object state, long scope) {
        call(1, entity, state, scope);
    }

    /** A mob's model is about to be drawn. */
    public static void draw(Object first, Object second, long scope) {
        call(2, first, second, scope);
    }

    @SuppressWarnings("unchecked")
    private static void call(int slot, Object first, Object second, long scope) {
        Object[] current = bound;
        if (current != null && (long) current[0] == scope && current[slot] != null) {
            ((BiConsumer<Object, Object>) current[slot]).accept(first, second);
        }
    }
}
