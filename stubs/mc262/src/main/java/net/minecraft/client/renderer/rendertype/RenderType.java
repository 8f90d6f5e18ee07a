/*
 * Stand-in of the game's render type: its name, texture transform and, for an entity's, the
 * texture it draws. writeDynamicTransforms writes a draw's transform to the dynamic uniforms in one
 * straight-line call, the shape the glint tint hook matches.
 */
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;

/** Stand-in: a render type. */
public class RenderType {
    public static final RenderType SOLID = new RenderType("solid", TextureTransform.NO_TEXTURE_TRANSFORM);
    public static final RenderType GLINT = new RenderType("glint", TextureTransform.GLINT_TEXTURING);
    public static final RenderType ARMOR_ENTITY_GLINT =
            new RenderType("armor_entity_glint", TextureTransform.ENTITY_GLINT_TEXTURING);

    protected final String name;
    private final TextureTransform textureTransform;
    private final Identifier texture;

    public RenderType(String name, TextureTransform textureTransform) {
        this(name, textureTransform, null);
    }

    public RenderType(String name, TextureTransform textureTransform, Identifier texture) {
        this.name = name;
        this.textureTransform = textureTransform;
        this.texture = texture;
    }

    /** The texture drawn, null for none. */
    public Identifier texture() {
        return texture;
    }

    public GpuBufferSlice writeDynamicTransforms(Matrix4f modelView) {
        return RenderSystem.getDynamicUniforms().writeTransform(modelView, textureTransform.getMatrix());
    }

    @Override
    public String toString() {
        return name;
    }
}
