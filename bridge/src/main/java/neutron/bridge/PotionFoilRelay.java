/*
 * Relay for the potion glint hook (VisualPatch POTION_FOIL, bound by PotionFoilHooks). After the
 * game has decided whether an item shows the enchantment glint, patched code passes that answer,
 * the item stack, the object deciding and the token of the hooks that inserted the call, and uses
 * the result instead. It answers through the handle bound under that token, of type
 * (boolean, Object, Object)boolean, and returns the game's answer when none is. This class uses
 * only itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound potion glint setting decide whether an item glints. */
public final class PotionFoilRelay {

    /** {token, handle}, or null when unbound. */
    private static volatile Object[] bound;

    private PotionFoilRelay() {
    }

    /**
     * Binds foil, (vanilla, stack, owner) to glint, under token; null unbinds what token bound.
     */
    public static synchronized void bind(long token, MethodHandle foil) {
        Object[] current = bound;
        if (foil != null) bound = new Object[] {token, foil};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** Whether stack glints. */
    public static boolean foil(boolean vanilla, Object stack, Object owner, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope) return vanilla;
        return (boolean) ((MethodHandle) current[1]).invoke(vanilla, stack, owner);
    }
}
