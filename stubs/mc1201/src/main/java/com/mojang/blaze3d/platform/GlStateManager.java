/*
 * Stand-in of the game's GL state cache: pixel store parameters, set in the stand-in's GL.
 */
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

/** Stand-in: cached GL state. */
public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _pixelStore(int parameter, int value) {
        GL11.glPixelStorei(parameter, value);
    }
}
