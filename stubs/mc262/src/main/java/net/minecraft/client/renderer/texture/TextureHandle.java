/*
 * Stand-in of the 26.4 handle the texture manager gives for a texture registered under an
 * identifier: the provider registered.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a registered texture on 26.4. */
public record TextureHandle(TextureProvider provider) {
}
