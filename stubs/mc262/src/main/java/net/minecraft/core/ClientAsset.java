/*
 * Stand-in of the game's client assets: a texture the client draws, known by its id and by the
 * path of the texture it registers.
 */
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** Stand-in: a client asset. */
public interface ClientAsset {
    Identifier id();

    /** Stand-in: a texture asset. */
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** Stand-in: a texture asset from the resources, at textures/<id>.png. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.namespace(), "textures/" + id.path() + ".png"));
        }
    }
}
