/*
 * Stand-in of the game's render type: its name, texture transform and, for an entity's, the
 * texture it draws. writeDynamicTransforms writes a draw's transform to the dynamic uniforms in one
 * straight-line call, the shape the glint tint hook matches; on 26.1 draw writes it with the white
 * colour modulator built in place, where that hook sits.
 */
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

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

    /**
     * 26.1: draws a mesh, writing its transform first: no model view of its own, the white colour
     * modulator, no offset and the texture matrix.
     */
    public void draw(MeshData mesh) {
        RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(), new Vector4f(1.0F, 1.0F, 1.0F, 1.0F),
                new Vector3f(), textureTransform.getMatrix());
    }

    @Override
    public String toString() {
        return name;
    }
}
