/*
 * Stand-in of the game's skin manager: the cache it keeps downloaded skin textures in, a folder
 * (assets/skins under the game directory).
 */
package net.minecraft.client.resources;

import java.nio.file.Path;

/** Stand-in: the skin manager. */
public class SkinManager {
    private final TextureCache skinTextures;

    public SkinManager(Path skins) {
        skinTextures = new TextureCache(skins);
    }

    /** Stand-in: a cache of downloaded textures in a folder. */
    public static final class TextureCache {
        private final Path root;

        TextureCache(Path root) {
            this.root = root;
        }
    }
}
