/*
 * Relay for the foil colour hooks (VisualPatch FOIL_MATRIX and FOIL_SHADER, bound by
 * FoilColorHooks). Before a hooked method returns, patched code passes the returned value with the
 * method's receiver or arguments and the token of the hooks that inserted the call, and returns
 * the answer instead: matrix gets the glint texture matrix and the texturing object, shader the
 * shader name and the two arguments of the method choosing it. They answer through the handles
 * bound under that token, of types (Object, Object)Object and (String, Object, Object)String, and
 * return the game's value when none is. This class uses only itself and the JDK, so an adapter can
 * define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound foil colour hooks replace the glint matrix and shader. */
public final class FoilColorRelay {

    /** {token, matrix handle, shader handle}, or null when unbound. */
    private static volatile Object[] bound;

    private FoilColorRelay() {
    }

    /**
     * Binds matrix, (vanilla, owner) to matrix, and shader, (vanilla, first, second) to shader
     * name, under token; null for both unbinds what token bound.
     */
    public static synchronized void bind(long token, MethodHandle matrix, MethodHandle shader) {
        Object[] current = bound;
        if (matrix != null || shader != null) bound = new Object[] {token, matrix, shader};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The glint texture matrix to return. */
    public static Object matrix(Object vanilla, Object owner, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[1] == null) return vanilla;
        return ((MethodHandle) current[1]).invoke(vanilla, owner);
    }

    /** The shader name to return. */
    public static String shader(String vanilla, Object first, Object second, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[2] == null) return vanilla;
        return (String) ((MethodHandle) current[2]).invoke(vanilla, first, second);
    }
}
