/*
 * Relay for the dynamic light hook (VisualPatch BLOCK_LIGHT, bound by DynamicLightHooks). Before
 * the packed light value of a position is returned, patched code passes it with the position and
 * the token of the hooks that inserted the call, and returns the answer instead. It answers
 * through the handle bound under that token, of type (int, Object)int, and returns the game's
 * value when none is. This class uses only itself and the JDK, so an adapter can define it from
 * its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound dynamic lights raise the light at a position. */
public final class DynamicLightRelay {

    /** {token, handle}, or null when unbound. */
    private static volatile Object[] bound;

    private DynamicLightRelay() {
    }

    /** Binds light, (vanilla, position) to light, under token; null unbinds what token bound. */
    public static synchronized void bind(long token, MethodHandle light) {
        Object[] current = bound;
        if (light != null) bound = new Object[] {token, light};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The packed light to use at position. */
    public static int light(int vanilla, Object position, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope) return vanilla;
        return (int) ((MethodHandle) current[1]).invoke(vanilla, position);
    }
}
