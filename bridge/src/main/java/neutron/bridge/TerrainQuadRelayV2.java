/*
 * Relay for the terrain quad hook (VisualPatch TERRAIN_QUAD, bound by TerrainQuadHooks). At the
 * entry of a block quad method, patched code passes the method's first reference argument, the
 * quad and the block state with the token of the hooks that inserted the call, and stores the
 * answer as the state the method goes on with. It answers through the handle bound under that
 * token, of type (Object, Object, Object)Object, and returns the state unchanged when none is.
 * This class uses only itself and the JDK, so an adapter can define it from its bytes beside
 * Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound terrain hooks replace the block state a quad is built for. */
public final class TerrainQuadRelayV2 {

    /** {token, handle}, or null when unbound. */
    private static volatile Object[] bound;

    private TerrainQuadRelayV2() {
    }

    /** Binds quad, (source, quad, state) to state, under token; null unbinds what token bound. */
    public static synchronized void bind(long token, MethodHandle quad) {
        Object[] current = bound;
        if (quad != null) bound = new Object[] {token, quad};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The block state to build the quad for. */
    public static Object quad(Object source, Object quad, Object state, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope) return state;
        return ((MethodHandle) current[1]).invoke(source, quad, state);
    }
}
