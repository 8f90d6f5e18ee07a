/*
 * Relay for the enchantment glint hooks (GlintHooks, GlintTintPatch). GlintHooks publishes under
 * its token the style values {speed, scale, visible} and three callbacks: color maps (armor 1 or
 * 0, vanilla ARGB) to the tint, link records which compiled shader belongs to which glint program
 * (1.21.4), and classify answers 1 for an armor glint shader, 0 for another glint shader and -1
 * for any other shader. Patched code calls the methods below with the token of the hooks that
 * inserted the call: time and scale stretch the glint texture's scroll time and size, alpha hides
 * it, shaderColor and drawColor tint it. With nothing published for the token the game's own value
 * stands; drawColor then answers -1, which the patched code reads as "keep the game's colour".
 * This class uses only itself and the JDK, so an adapter can define it from its bytes beside
 * Bridge.
 */
package neutron.bridge;

import java.util.function.BiConsumer;
import java.util.function.IntBinaryOperator;
import java.util.function.ToIntFunction;

/** Applies the published glint style to the hooked glint values. */
public final class GlintRelay {

    /** {token, double[] values, color, link, classify}, or null when unbound. */
    private static volatile Object[] bound;

    private GlintRelay() {
    }

    /**
     * Publishes values ({speed, scale, visible as 1 or 0}) and the callbacks under token (link and
     * classify may be null); null values withdraws what token published.
     */
    public static synchronized void bind(long token, double[] values, IntBinaryOperator color,
            BiConsumer<Object, Object> link, ToIntFunction<Object> classify) {
        Object[] current = bound;
        if (values != null) bound = new Object[] {token, values, color, link, classify};
        else if (current != null && (long) current[0] == token) bound = null;
    }

    private static Object[] bound(long scope) {
        Object[] current = bound;
        return current != null && (long) current[0] == scope ? current : null;
    }

    /** The glint scroll time, scaled by the speed. */
    public static double time(double vanilla, long scope) {
        Object[] current = bound(scope);
        return current == null ? vanilla : vanilla * ((double[]) current[1])[0];
    }

    /** The glint texture scale, multiplied by the scale. */
    public static float scale(float vanilla, long scope) {
        Object[] current = bound(scope);
        return current == null ? vanilla : (float) (vanilla * ((double[]) current[1])[1]);
    }

    /** The glint alpha; 0 while the glint is hidden. */
    public static float alpha(float vanilla, long scope) {
        Object[] current = bound(scope);
        return current == null || ((double[]) current[1])[2] != 0 ? vanilla : 0F;
    }

    /** Records that program (the argument of setShader) was compiled into shader (its result). */
    @SuppressWarnings("unchecked")
    public static void linked(Object shader, Object program, long scope) {
        Object[] current = bound(scope);
        if (current != null && current[3] != null) ((BiConsumer<Object, Object>) current[3]).accept(program, shader);
    }

    /**
     * The shader colour to draw with: for a glint shader (named, or classified when shader is the
     * compiled shader) the RGB becomes the tint, alpha stays; any other shader keeps vanilla.
     */
    @SuppressWarnings("unchecked")
    public static float[] shaderColor(float[] vanilla, Object shader, long scope) {
        Object[] current = bound(scope);
        if (current == null || current[2] == null) return vanilla;
        int armor = shader instanceof String name ? kind(name)
                : current[4] == null ? -1 : ((ToIntFunction<Object>) current[4]).applyAsInt(shader);
        if (armor < 0) return vanilla;
        int argb = channel(vanilla[3]) << 24 | channel(vanilla[0]) << 16 | channel(vanilla[1]) << 8 | channel(vanilla[2]);
        int tint = ((IntBinaryOperator) current[2]).applyAsInt(armor, argb);
        return new float[] {component(tint, 16), component(tint, 8), component(tint, 0), vanilla[3]};
    }

    /**
     * The packed colour to draw the render type named name with, or -1 to keep the game's white
     * for any render type that is no glint.
     */
    public static int drawColor(String name, long scope) {
        Object[] current = bound(scope);
        int armor = kind(name);
        if (current == null || current[2] == null || armor < 0) return -1;
        return ((IntBinaryOperator) current[2]).applyAsInt(armor, -1);
    }

    /** One colour component (bits at shift) of packed as a float from 0 to 1. */
    public static float component(int packed, int shift) {
        return (packed >> shift & 0xFF) / 255F;
    }

    /** 1 for an armor glint name, 0 for another glint, -1 for anything else. */
    private static int kind(String name) {
        if (name == null || !name.contains("glint")) return -1;
        return name.contains("armor") ? 1 : 0;
    }

    private static int channel(float value) {
        return Math.round(Math.max(0F, Math.min(1F, value)) * 255F);
    }
}
