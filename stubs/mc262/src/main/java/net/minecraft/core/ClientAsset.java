/*
 * Stand-in of the game's client asset: an id, and for a texture the path of its image.
 */
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** Stand-in: an asset of the client. */
public interface ClientAsset {
    Identifier id();

    /** Stand-in: a texture asset. */
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** Stand-in: a texture of the client's resources, its image under textures/. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.namespace(), "textures/" + id.path() + ".png"));
        }
    }
}
