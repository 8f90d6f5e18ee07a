/*
 * Relay for the fog control hooks (FogControlHooks, patches from FogControlPatch). FogControlHooks
 * publishes under its token a filter, taking an operation code and the hook's arguments (the
 * filtered value first, the camera second where the operation needs it) and answering the value to
 * use, and a cloud colour filter. Patched code calls filter and cloudColor with the token of the
 * hooks that inserted the call; with nothing published for the token the value (args[0]) and the
 * colour come back unchanged. This class uses only itself and the JDK, so an adapter can define it
 * from its bytes beside Bridge.
 */
package neutron.bridge;

import java.util.function.BiFunction;
import java.util.function.IntUnaryOperator;

/** Hands fog values to the published fog policy. */
public final class FogControlRelay {

    /** {token, filter, cloud colour}, or null when unbound. */
    private static volatile Object[] bound;

    private FogControlRelay() {
    }

    /** Publishes filter and cloudColor under token; null for both withdraws what token published. */
    public static synchronized void bind(long token, BiFunction<Integer, Object[], Object> filter,
            IntUnaryOperator cloudColor) {
        Object[] current = bound;
        if (filter != null || cloudColor != null) bound = new Object[] {token, filter, cloudColor};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The value for operation, args[0] being the game's. */
    @SuppressWarnings("unchecked")
    public static Object filter(int operation, Object[] args, long scope) {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[1] == null) return args[0];
        return ((BiFunction<Integer, Object[], Object>) current[1]).apply(operation, args);
    }

    /** The packed cloud colour. */
    public static int cloudColor(int vanilla, long scope) {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[2] == null) return vanilla;
        return ((IntUnaryOperator) current[2]).applyAsInt(vanilla);
    }
}
