/*
 * Relay for the tab list hooks (TabPatch, bound by TabHooks). Patched code in the player tab
 * overlay calls the methods below with the token of the hooks that inserted the call: section for
 * the header (true) and footer components, background for each fill colour, width for the head
 * column width with the visible players, heads for the head flag, ping before the ping icon is
 * drawn and scaled before the whole overlay is drawn (true skips the game's drawing). TabHooks binds
 * one handle per method, in that order, each taking the method's arguments without the token:
 * (Object, boolean)Object, (int)int, (int, List)int, (boolean)boolean,
 * (Object, int, int, int, Object)boolean and (Object, Object, int, Object, Object)boolean. With
 * nothing bound for the token the game's own value stands and nothing is skipped. This class uses
 * only itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

import java.lang.invoke.MethodHandle;
import java.util.List;

/** Hands tab list drawing steps to the bound tab style. */
public final class TabRelay {

    /** {token, MethodHandle[] hooks}, or null when unbound. */
    private static volatile Object[] bound;

    private TabRelay() {
    }

    /**
     * Binds the six hooks (section, background, width, heads, ping, scaled) under token; null
     * unbinds what token bound.
     */
    public static synchronized void bind(long token, MethodHandle[] hooks) {
        Object[] current = bound;
        if (hooks != null) bound = new Object[] {token, hooks};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    private static MethodHandle hook(int index, long scope) {
        Object[] current = bound;
        return current != null && (long) current[0] == scope ? ((MethodHandle[]) current[1])[index] : null;
    }

    /** The header (header true) or footer component to draw; null draws none. */
    public static Object section(Object vanilla, boolean header, long scope) throws Throwable {
        MethodHandle hook = hook(0, scope);
        return hook == null ? vanilla : hook.invoke(vanilla, header);
    }

    /** A background fill colour. */
    public static int background(int color, long scope) throws Throwable {
        MethodHandle hook = hook(1, scope);
        return hook == null ? color : (int) hook.invoke(color);
    }

    /** The width reserved per row for the head and ping. */
    public static int width(int width, List<?> players, long scope) throws Throwable {
        MethodHandle hook = hook(2, scope);
        return hook == null ? width : (int) hook.invoke(width, players);
    }

    /** Whether player heads are shown. */
    public static boolean heads(boolean visible, long scope) throws Throwable {
        MethodHandle hook = hook(3, scope);
        return hook == null ? visible : (boolean) hook.invoke(visible);
    }

    /** Whether the bound style drew the ping of info itself, skipping the game's icon. */
    public static boolean ping(Object graphics, int width, int x, int y, Object info, long scope) throws Throwable {
        MethodHandle hook = hook(4, scope);
        return hook != null && (boolean) hook.invoke(graphics, width, x, y, info);
    }

    /** Whether the bound style drew the whole overlay itself, skipping the game's drawing. */
    public static boolean scaled(Object overlay, Object graphics, int width, Object scoreboard,
            Object objective, long scope) throws Throwable {
        MethodHandle hook = hook(5, scope);
        return hook != null && (boolean) hook.invoke(overlay, graphics, width, scoreboard, objective);
    }
}
