/*
 * Stand-in of the game's packed colour helpers: white with an alpha; on 26.3 and 26.4 a packed RGB
 * colour as a vector of its channels from 0 to 1.
 */
package net.minecraft.util;

import org.joml.Vector3f;

/** Stand-in: packed ARGB colours. */
public final class ARGB {
    private ARGB() {
    }

    /** White with the alpha (0 to 1) in the top byte. */
    public static int white(float alpha) {
        return Math.round(alpha * 255F) << 24 | 0xFFFFFF;
    }

    public static Vector3f vector3fFromRGB24(int rgb) {
        return new Vector3f((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F);
    }
}
