/*
 * Relay for the Render Details hooks (RenderDetailsHooks). Patched game code calls clouds,
 * hideTooltip, flag and seed with the token of the hooks that inserted the call; they answer from
 * what bind last published under that token, and return the game's own value when nothing is
 * published for it. A mode is -1 to keep the game's behaviour, 0 for off and 1 for on; modes are
 * indexed by the hook's channel: 0 shadows, 1 tooltip, 2 alternate seeding, 3 view bobbing. This
 * class uses only itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

/** Answers the Render Details hooks from the published modes. */
public final class RenderDetailsRelay {

    /** {token, int[] modes or null, cloud mode or null}, or null when nothing is published. */
    private static volatile Object[] bound;

    private RenderDetailsRelay() {
    }

    /**
     * Publishes modes ({shadows, tooltip, seeded, bobbing}) and the cloud status object to use
     * under token; null for both withdraws what token published.
     */
    public static synchronized void bind(long token, int[] modes, Object cloud) {
        Object[] current = bound;
        if (modes != null || cloud != null) {
            bound = new Object[] {token, modes, cloud};
        } else if (current != null && (long) current[0] == token) {
            bound = null;
        }
    }

    private static int mode(int channel, long scope) {
        Object[] current = bound;
        if (current == null || (long) current[0] != scope || current[1] == null) return -1;
        return ((int[]) current[1])[channel];
    }

    /** The cloud status to render with instead of vanilla, when one is published. */
    public static Object clouds(Object vanilla, long scope) {
        Object[] current = bound;
        return current != null && (long) current[0] == scope && current[2] != null ? current[2] : vanilla;
    }

    /** Whether the selected item name is hidden (tooltip mode 0). */
    public static boolean hideTooltip(long scope) {
        return mode(1, scope) == 0;
    }

    /** The shadow (channel 0) or view bobbing (channel 3) option as the game should see it. */
    public static boolean flag(boolean vanilla, int channel, long scope) {
        int mode = mode(channel, scope);
        return mode < 0 ? vanilla : mode == 1;
    }

    /** The block model seed: a constant 0 while alternate seeding is off (mode 0). */
    public static long seed(long vanilla, long scope) {
        return mode(2, scope) == 0 ? 0L : vanilla;
    }
}
