/*
 * Stand-in of the game's render type: a name with a vertex format, a primitive mode, a buffer size
 * and the composite render state that a builder puts together. guiTextured gives the type the GUI
 * draws a texture with.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.TriState;

/** Stand-in: a render type. */
public class RenderType {
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public static RenderType guiTextured(ResourceLocation texture) {
        return create("gui_textured", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536,
                CompositeState.builder()
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, TriState.FALSE, false))
                        .setShaderState(RenderStateShard.POSITION_TEXTURE_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .createCompositeState(false));
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode,
                                             int bufferSize, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, state);
    }

    /** Stand-in: a render type over a composite state. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            CompositeState state) {
            super(name, format, mode, bufferSize);
            this.state = state;
        }
    }

    /** Stand-in: the render state pieces of a type. */
    public static final class CompositeState {
        private final RenderStateShard[] shards;
        private final boolean outline;

        CompositeState(RenderStateShard[] shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        /** Stand-in: sets the pieces one by one. */
        public static final class CompositeStateBuilder {
            /**
             * Pieces that are never set stay null in the array that createCompositeState makes.
             * The game's builder is different: it starts each piece at a default state. So
             * guiTextured, which sets no cull or depth state, holds nulls in those two places
             * here.
             */
            private RenderStateShard texture, shader, transparency, cull, depth;

            public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard state) {
                texture = state;
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
                shader = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) {
                cull = state;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard state) {
                depth = state;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(
                        new RenderStateShard[] {texture, shader, transparency, cull, depth}, outline);
            }
        }
    }
}
