/*
 * Relay for the world colour hooks (WorldColorHooks). Patched code passes the sky (channel 0) or
 * fog (channel 1) colour the game computed, with the token of the hooks that inserted the call,
 * and uses the answer instead: color for packed RGB ints, attribute for environment attribute
 * values and colour vectors. WorldColorHooks publishes the sky and fog colours (-1 for none) and
 * the matching vectors (null for none); with nothing published for the token, or none for the
 * channel, the game's colour stands. This class uses only itself and the JDK, so an adapter can
 * define it from its bytes beside Bridge.
 */
package neutron.bridge;

/** Replaces sky and fog colours with the published ones. */
public final class WorldColorRelay {

    /** {token, Integer sky, Integer fog, sky vector, fog vector}, or null when unbound. */
    private static volatile Object[] bound;

    private WorldColorRelay() {
    }

    /**
     * Publishes sky and fog RGB colours (-1 for none) and their vectors (null for none) under
     * token; all empty withdraws what token published.
     */
    public static synchronized void bind(long token, int sky, int fog, Object skyVector, Object fogVector) {
        Object[] current = bound;
        if (sky >= 0 || fog >= 0 || skyVector != null || fogVector != null) {
            bound = new Object[] {token, sky, fog, skyVector, fogVector};
        } else if (current != null && (long) current[0] == token) {
            bound = null;
        }
    }

    private static Object[] bound(long scope) {
        Object[] current = bound;
        return current != null && (long) current[0] == scope ? current : null;
    }

    /** The packed RGB colour to use for channel. */
    public static int color(int vanilla, int channel, long scope) {
        Object[] current = bound(scope);
        int rgb = current == null ? -1 : (int) current[1 + channel];
        return rgb < 0 ? vanilla : rgb;
    }

    /**
     * The attribute value or colour vector to use for channel: an Integer colour keeps its alpha
     * and takes the published RGB, any other value is replaced by the published vector.
     */
    public static Object attribute(Object vanilla, int channel, long scope) {
        Object[] current = bound(scope);
        if (current == null) return vanilla;
        if (vanilla instanceof Integer argb) {
            int rgb = (int) current[1 + channel];
            return rgb < 0 ? vanilla : argb & 0xFF000000 | rgb & 0xFFFFFF;
        }
        Object vector = current[3 + channel];
        return vector == null ? vanilla : vector;
    }
}
