/*
 * Stand-in of the game's render type factories: one render type per kind and texture (none for
 * lines and debug quads), made once and handed out again (so equal requests give the same object, as in the game).
 */
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** Stand-in: the render types. */
public final class RenderTypes {
    private static final Map<String, RenderType> MADE = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    public static RenderType entitySolid(Identifier texture) {
        return made("entity_solid", texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return made("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return made("entity_translucent", texture);
    }

    public static RenderType lines() {
        return made("lines", null);
    }

    /** 26.3, 26.4: the outline lines, and those without depth writes. */
    public static RenderType linesTranslucent() {
        return made("lines_translucent", null);
    }

    public static RenderType linesTranslucentNoDepthWrite() {
        return made("lines_translucent_no_depth_write", null);
    }

    public static RenderType debugQuads() {
        return made("debug_quads", null);
    }

    private static RenderType made(String name, Identifier texture) {
        return MADE.computeIfAbsent(name + " " + texture,
                unused -> new RenderType(name, TextureTransform.NO_TEXTURE_TRANSFORM, texture));
    }
}
