/*
 * Stand-in of the game's sprite in an atlas: its id and where it sits, as fractions of the atlas.
 */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** Stand-in: a sprite in an atlas. */
public class TextureAtlasSprite {
    private final Identifier id;
    private final float u0, v0, u1, v1;

    TextureAtlasSprite(Identifier id, float u0, float v0, float u1) {
        this.id = id;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        v1 = 1F;
    }

    public Identifier id() {
        return id;
    }

    public float getU0() {
        return u0;
    }

    public float getV0() {
        return v0;
    }

    public float getU1() {
        return u1;
    }

    public float getV1() {
        return v1;
    }
}
