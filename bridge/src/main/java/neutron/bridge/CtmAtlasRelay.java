/*
 * Relay for the connected texture atlas hook (CtmAtlasHooks). Before the block atlas source list
 * loader returns, patched code passes the loaded list, the loader's two arguments (the resource
 * manager and the atlas id) and the token of the hooks that inserted the call, and returns the
 * answer instead. It answers through the handle CtmAtlasHooks binds under that token, of type
 * (Object, Object, Object)Object, and returns the loaded list when none is. This class uses only
 * itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;

/** Lets the bound connected textures extend the block atlas sources. */
public final class CtmAtlasRelay {

    /** {token, handle}, or null when unbound. */
    private static volatile Object[] bound;

    private CtmAtlasRelay() {
    }

    /**
     * Binds expansion, (existing, manager, atlas) to source list, under token; null unbinds what
     * token bound.
     */
    public static synchronized void bind(long token, MethodHandle expansion) {
        Object[] current = bound;
        if (expansion != null) bound = new Object[] {token, expansion};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** The source list the loader returns. */
    public static Object expand(Object existing, Object manager, Object atlas, long scope) throws Throwable {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope) return existing;
        return ((MethodHandle) current[1]).invoke(existing, manager, atlas);
    }
}
