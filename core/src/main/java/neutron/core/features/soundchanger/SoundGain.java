/*
 * Applies a per-sound volume multiplier to the gain the game computed. The game's gain is already
 * the sound's volume times its category's volume, capped at 1. Lowering just scales it; raising is
 * capped at the category's own volume (or the game's gain, if that is higher), so a boosted sound
 * is never louder than the volume slider allows.
 */
package neutron.core.features.soundchanger;

import java.util.function.Supplier;

/** Per-sound gain adjustment. */
public final class SoundGain {
    private SoundGain() {}

    /**
     * The adjusted gain. category is asked only when multiplier raises the gain; with gain 0.3,
     * multiplier 2 and category 0.5 the result is 0.5.
     */
    public static float apply(float gain, float multiplier, Supplier<Float> category) {
        float scaled = gain * Math.max(0F, multiplier);
        if (multiplier <= 1F) return scaled;
        return Math.min(scaled, Math.max(gain, category.get()));
    }
}
