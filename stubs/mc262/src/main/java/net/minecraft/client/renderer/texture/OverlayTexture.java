/*
 * Stand-in of the game's overlay texture coordinates: NO_OVERLAY packs the coordinates of no
 * tint (u 0, v 10).
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: overlay coordinates. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
