/*
 * Stand-in of the game's render type: its name and texture transform. writeDynamicTransforms writes
 * a draw's transform to the dynamic uniforms in one straight-line call, the shape the glint tint
 * hook matches.
 */
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Matrix4f;

/** Stand-in: a render type. */
public class RenderType {
    public static final RenderType SOLID = new RenderType("solid", TextureTransform.NO_TEXTURE_TRANSFORM);
    public static final RenderType GLINT = new RenderType("glint", TextureTransform.GLINT_TEXTURING);
    public static final RenderType ARMOR_ENTITY_GLINT =
            new RenderType("armor_entity_glint", TextureTransform.ENTITY_GLINT_TEXTURING);

    protected final String name;
    private final TextureTransform textureTransform;

    public RenderType(String name, TextureTransform textureTransform) {
        this.name = name;
        this.textureTransform = textureTransform;
    }

    public GpuBufferSlice writeDynamicTransforms(Matrix4f modelView) {
        return RenderSystem.getDynamicUniforms().writeTransform(modelView, textureTransform.getMatrix());
    }

    @Override
    public String toString() {
        return name;
    }
}
