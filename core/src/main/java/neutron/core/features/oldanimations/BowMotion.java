/*
 * The first-person bow draw of the old (1.8) animations. draw turns the ticks the bow has been held
 * drawn into the pull amount, and bob gives the small vertical shake of a bow held past the first
 * tenth of its pull.
 */
package neutron.core.features.oldanimations;

/** Bow pull and shake for the old first-person bow pose. */
public final class BowMotion {
    private BowMotion() {}

    /** The pull, 0..1, after ticks of drawing: (t² + 2t) / 3 with t = ticks / 20, capped at 1. */
    public static float draw(float ticks) {
        float t = ticks / 20F;
        return Math.min(1F, (t * t + t * 2F) / 3F);
    }

    /** The upward offset of the shake: sin((ticks − 0.1) · 1.3) · (draw − 0.1) · 0.01 once draw passes 0.1. */
    public static float bob(float ticks, float draw) {
        if (draw <= 0.1F) return 0F;
        return (float) Math.sin((ticks - 0.1F) * 1.3F) * (draw - 0.1F) * 0.01F;
    }
}
