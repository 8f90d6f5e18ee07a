/*
 * Stand-in of the game's render types: lines (block outlines) and debug quads (filled faces).
 */
package net.minecraft.client.renderer.rendertype;

/** Stand-in: the render types. */
public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", TextureTransform.NO_TEXTURE_TRANSFORM);
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", TextureTransform.NO_TEXTURE_TRANSFORM);

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }
}
