/*
 * Stand-in of the game's GL state cache: pixel store parameters, kept as state since the
 * stand-in has no GL context.
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: cached GL state. */
public final class GlStateManager {
    private static final Map<Integer, Integer> PIXEL_STORE = new HashMap<>();

    private GlStateManager() {
    }

    public static void _pixelStore(int parameter, int value) {
        PIXEL_STORE.put(parameter, value);
    }
}
