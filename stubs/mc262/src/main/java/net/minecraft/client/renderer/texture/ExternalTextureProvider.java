/*
 * Stand-in of the 26.4 provider of texture resources made outside the texture manager.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: a provider of resources made elsewhere. */
public record ExternalTextureProvider(TextureResources resources) implements TextureProvider {
}
