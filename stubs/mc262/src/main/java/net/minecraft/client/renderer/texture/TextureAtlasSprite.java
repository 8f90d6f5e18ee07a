/*
 * Stand-in of the game's sprite in a texture atlas: the atlas and the sprite's corner texture
 * coordinates in it.
 */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** Stand-in: an atlas sprite. */
public record TextureAtlasSprite(Identifier atlas, float u0, float v0, float u1, float v1) {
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
