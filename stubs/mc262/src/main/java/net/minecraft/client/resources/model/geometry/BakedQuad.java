/*
 * Stand-in of the game's baked quad: four corner positions, four texture coordinates (each packed
 * as u in the high and v in the low 32 bits of a long, float bits), the face it lies on, and its
 * material (sprite, layer, item render type, tint, shading, light emission; 26.3's also the glint
 * render types and a shade direction).
 */
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/** Stand-in: a quad of a block or item model. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo) {

    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    /**
     * Stand-in: what a quad is drawn with. 26.3 and 26.4 add the item's glint render types and
     * give a shade direction in place of the shade flag (shade is then whether none is given).
     */
    public static final class MaterialInfo {
        private final TextureAtlasSprite sprite;
        private final ChunkSectionLayer layer;
        private final RenderType itemRenderType, itemGlintRenderType, itemGlintSpecialRenderType;
        private final int tintIndex, lightEmission;
        private final boolean shade;
        private final Direction shadeDirectionOverride;

        public MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, RenderType itemRenderType,
                int tintIndex, boolean shade, int lightEmission) {
            this(sprite, layer, itemRenderType, null, null, tintIndex, shade, null, lightEmission);
        }

        public MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, RenderType itemRenderType,
                RenderType itemGlintRenderType, RenderType itemGlintSpecialRenderType, int tintIndex,
                Direction shadeDirectionOverride, int lightEmission) {
            this(sprite, layer, itemRenderType, itemGlintRenderType, itemGlintSpecialRenderType, tintIndex,
                    shadeDirectionOverride == null, shadeDirectionOverride, lightEmission);
        }

        private MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, RenderType itemRenderType,
                RenderType itemGlintRenderType, RenderType itemGlintSpecialRenderType, int tintIndex, boolean shade,
                Direction shadeDirectionOverride, int lightEmission) {
            this.sprite = sprite;
            this.layer = layer;
            this.itemRenderType = itemRenderType;
            this.itemGlintRenderType = itemGlintRenderType;
            this.itemGlintSpecialRenderType = itemGlintSpecialRenderType;
            this.tintIndex = tintIndex;
            this.shade = shade;
            this.shadeDirectionOverride = shadeDirectionOverride;
            this.lightEmission = lightEmission;
        }

        public TextureAtlasSprite sprite() {
            return sprite;
        }

        public ChunkSectionLayer layer() {
            return layer;
        }

        public RenderType itemRenderType() {
            return itemRenderType;
        }

        public RenderType itemGlintRenderType() {
            return itemGlintRenderType;
        }

        public RenderType itemGlintSpecialRenderType() {
            return itemGlintSpecialRenderType;
        }

        public int tintIndex() {
            return tintIndex;
        }

        public boolean shade() {
            return shade;
        }

        public Direction shadeDirectionOverride() {
            return shadeDirectionOverride;
        }

        public int lightEmission() {
            return lightEmission;
        }
    }
}
