/*
 * Stand-in of the game's texture transforms of a render type: the glint's scrolls with the clock
 * and is scaled (setupGlintTexturing: the time taken to a long, the scale call at the end, the
 * shape the glint UV hook matches). getMatrix gives a transform's matrix for a draw.
 */
package net.minecraft.client.renderer.rendertype;

import java.util.function.Supplier;

import org.joml.Matrix4f;

/** Stand-in: a render type's texture transform. */
public class TextureTransform {
    public static final TextureTransform NO_TEXTURE_TRANSFORM = new TextureTransform("none", Matrix4f::new);
    public static final TextureTransform GLINT_TEXTURING =
            new TextureTransform("glint_texturing", () -> setupGlintTexturing(8.0F));
    public static final TextureTransform ENTITY_GLINT_TEXTURING =
            new TextureTransform("entity_glint_texturing", () -> setupGlintTexturing(0.5F));

    private final String name;
    private final Supplier<Matrix4f> matrix;

    public TextureTransform(String name, Supplier<Matrix4f> matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public Matrix4f getMatrix() {
        return matrix.get();
    }

    private static Matrix4f setupGlintTexturing(float scale) {
        long time = (long) (System.currentTimeMillis() * 8.0);
        float u = (time % 110000L) / 110000.0F;
        float v = (time % 30000L) / 30000.0F;
        return new Matrix4f().translation(-u, v, 0.0F).scale(scale);
    }

    @Override
    public String toString() {
        return name;
    }
}
