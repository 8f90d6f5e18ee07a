/*
 * Stand-in of the game's math helpers: linear interpolation.
 */
package net.minecraft.util;

/** Stand-in: math helpers. */
public final class Mth {
    private Mth() {
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
