/*
 * Relay for the item animation hook (VisualPatch ITEM_ANGLE, bound by ItemAnimationHooks). Before
 * a hooked item renderer returns an angle, patched code passes the angle, the renderer, the hook's
 * channel and the token of the hooks that inserted the call, and returns the answer instead. It
 * answers through the handle bound under that token, of type (float, Object, int)float, and
 * returns the game's angle when none is. This class uses only itself and the JDK, so an adapter
 * can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound item animations change item angles. */
public final class ItemAnimationRelay {

    /** {token, handle}, or null when unbound. */
    private static volatile Object[] bound;

    private ItemAnimationRelay() {
    }

    /**
     * Binds angle, (vanilla, renderer, channel) to angle, under token; null unbinds what token
     * bound.
     */
    public static synchronized void bind(long token, MethodHandle angle) {
        Object[] current = bound;
        if (angle != null) bound = new Object[] {token, angle};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The angle the renderer returns. */
    public static float angle(float vanilla, Object renderer, int channel, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope) return vanilla;
        return (float) ((MethodHandle) current[1]).invoke(vanilla, renderer, channel);
    }
}
