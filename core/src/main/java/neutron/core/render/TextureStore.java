/*
 * Where a renderer keeps the images a canvas draws: upload turns pixels into a texture handle the
 * renderer's blit accepts, identifier gives the id the host knows that texture by (the handle
 * itself unless the renderer wraps it), and retire releases it once nothing draws it any more.
 */
package neutron.core.render;

import java.awt.image.BufferedImage;

/** Uploads images as host textures and releases them. */
public interface TextureStore {
    /** Uploads the pixels and returns the handle that blit and retire take. */
    Object upload(BufferedImage pixels);

    /**
     * Uploads a thumbnail, which a renderer may give mipmaps so it stays smooth when drawn small;
     * a plain upload otherwise.
     */
    default Object uploadThumbnail(BufferedImage pixels) {
        return upload(pixels);
    }

    /** The host's id of the texture behind handle. */
    default Object identifier(Object handle) {
        return handle;
    }

    /** Releases the texture behind handle. */
    void retire(Object handle);
}
