/*
 * Stand-in of the game's render state pieces a render type is composed of: named values, the
 * texture piece holding its texture and blur, with the constants of the shader, transparency,
 * cull and depth pieces.
 */
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.TriState;

/** Stand-in: a piece of render state. */
public class RenderStateShard {
    public static final ShaderStateShard POSITION_TEXTURE_COLOR_SHADER =
            new ShaderStateShard("position_tex_color");
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new TransparencyStateShard("translucent");
    public static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    /** Stand-in: no texture. */
    public static class EmptyTextureStateShard extends RenderStateShard {
        EmptyTextureStateShard(String name) {
            super(name);
        }
    }

    /** Stand-in: one texture, sampled with blur or not. */
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;
        private final TriState blur;
        private final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, TriState blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
            this.blur = blur;
            this.mipmap = mipmap;
        }
    }

    /** Stand-in: a shader. */
    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name);
        }
    }

    /** Stand-in: a blend mode. */
    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name);
        }
    }

    /** Stand-in: face culling. */
    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name);
        }
    }

    /** Stand-in: the depth test. */
    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name);
        }
    }
}
