/*
 * Stand-in of the game's packed colour helpers: white with an alpha.
 */
package net.minecraft.util;

/** Stand-in: packed ARGB colours. */
public final class ARGB {
    private ARGB() {
    }

    /** White with the alpha (0 to 1) in the top byte. */
    public static int white(float alpha) {
        return Math.round(alpha * 255F) << 24 | 0xFFFFFF;
    }
}
