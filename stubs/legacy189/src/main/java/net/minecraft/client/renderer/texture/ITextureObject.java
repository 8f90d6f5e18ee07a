/*
 * Stand-in of the 1.8.9 game's texture type: a GL texture.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a texture. */
public interface ITextureObject {
    int getGlTextureId();
}
