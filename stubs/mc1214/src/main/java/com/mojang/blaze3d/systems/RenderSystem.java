/*
 * Stand-in of the 1.21.4 game's render system: the GL scissor, kept as state since the stand-in
 * has no GL context.
 */
package com.mojang.blaze3d.systems;

/** Stand-in: render system entry points. */
public final class RenderSystem {
    private static int[] scissor;

    private RenderSystem() {
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }
}
