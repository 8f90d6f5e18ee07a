/*
 * Relay for the armor part of the hit colour (HitColorHooks, patches from HitColorPatch).
 * HitColorHooks publishes under its token the ARGB hit tint that armor of a hurt entity takes, or
 * 0 for none. Patched armor rendering reports with scope whether the entity whose armor is being
 * drawn is hurt, then passes the armor colour through color (packed ARGB) or its red, green and
 * blue factors through rgb (channels 0, 1, 2); both mix the tint's RGB over the colour by the
 * tint's alpha while the scope is hurt, and keep the game's colour otherwise. The scope is render
 * thread state: the patch reports false again when the armor pass ends. This class uses only
 * itself and the JDK, so an adapter can define it from its bytes beside Bridge.
 */
package neutron.bridge;

/** Tints the armor of hurt entities with the published hit colour. */
public final class HitColorRelay {

    /** {token, Integer tint}, or null when unbound. */
    private static volatile Object[] bound;
    /** Whether the armor being drawn belongs to a hurt entity. */
    private static boolean hurt;

    private HitColorRelay() {
    }

    /** Publishes argb as the armor hit tint under token; 0 withdraws what token published. */
    public static synchronized void bind(long token, int argb) {
        Object[] current = bound;
        if (argb != 0) bound = new Object[] {token, argb};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    /** Starts (hurt true) or ends the armor pass of a hurt entity. */
    public static void scope(boolean hurt, long scope) {
        HitColorRelay.hurt = hurt;
    }

    private static int tint(long scope) {
        Object[] current = bound;
        return hurt && current != null && (long) current[0] == scope ? (int) current[1] : 0;
    }

    /** The packed ARGB armor colour; its alpha is kept. */
    public static int color(int vanilla, long scope) {
        int tint = tint(scope);
        if (tint == 0) return vanilla;
        int result = vanilla & 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            result |= Math.round(mix((vanilla >> shift & 0xFF) / 255F, tint, shift) * 255F) << shift;
        }
        return result;
    }

    /** One armor colour factor from 0 to 1: red on channel 0, green on 1, blue on 2. */
    public static float rgb(float vanilla, int channel, long scope) {
        int tint = tint(scope);
        return tint == 0 ? vanilla : mix(vanilla, tint, 16 - 8 * channel);
    }

    private static float mix(float value, int tint, int shift) {
        float alpha = (tint >>> 24) / 255F;
        return value + ((tint >> shift & 0xFF) / 255F - value) * alpha;
    }
}
