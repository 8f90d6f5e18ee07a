/*
 * The adjustable first-person fire overlay. height moves the fire quad, one unit tall, down from
 * the game's own offset: height 1 keeps the game's placement and 0 lowers it by its full height.
 * opacity scales the game's fire alpha.
 */
package neutron.core.features.overlaymod;

/** Fire overlay placement and alpha. */
public final class FireOverlay {
    private FireOverlay() {}

    /** The vertical offset for a fire of height (0..1) given the game's offset. */
    public static float height(float vanilla, float height) {
        return vanilla - (1F - clamp(height));
    }

    /** The game's alpha (in whatever range it uses) scaled by opacity (0..1). */
    public static float opacity(float vanilla, float opacity) {
        return vanilla * clamp(opacity);
    }

    private static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }
}
