/*
 * Relay for the texture animation hooks (VisualPatch PAUSE_ANIMATION, bound by
 * AtlasAnimationHooks). Patched code asks paused with the animated sprite and the token of the
 * hooks that inserted the call before advancing the sprite's animation; true skips that step. It
 * answers through the predicate bound under that token, and false when none is. This class uses
 * only itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.function.Predicate;

/** Tells the patched animation ticker which sprites are paused. */
public final class AtlasAnimationRelay {

    /** {token, predicate}, or null when unbound. */
    private static volatile Object[] bound;

    private AtlasAnimationRelay() {
    }

    /** Binds paused under token; null unbinds what token bound. */
    public static synchronized void bind(long token, Predicate<Object> paused) {
        Object[] current = bound;
        if (paused != null) bound = new Object[] {token, paused};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** Whether sprite's animation stands still this tick. */
    @SuppressWarnings("unchecked")
    public static boolean paused(Object sprite, long scope) {
        Object[] current = bound;
        return current != null && (long) current[0] == scope
                && ((Predicate<Object>) current[1]).test(sprite);
    }
}
