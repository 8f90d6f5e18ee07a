/*
 * Stand-in of the 26.4 texture provider the texture manager registers under an identifier.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: what gives a registered texture on 26.4. */
public interface TextureProvider {
    /** The texture's resources. */
    TextureResources resources();
}
