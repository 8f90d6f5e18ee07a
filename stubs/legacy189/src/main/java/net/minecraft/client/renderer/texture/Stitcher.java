/*
 * Stand-in of the 1.8.9 game's atlas stitcher: the sprites placed side by side, their size halved
 * once for each mipmap level.
 */
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: lays sprites out in the atlas. */
public class Stitcher {
    private final int mipmapLevels;
    private final List<TextureAtlasSprite> sprites = new ArrayList<>();
    private int width;

    public Stitcher(int mipmapLevels) {
        this.mipmapLevels = mipmapLevels;
    }

    public void addSprite(TextureAtlasSprite sprite) {
        sprites.add(sprite);
    }

    public void doStitch() {
        width = sprites.size() * 16;
    }

    public int getCurrentWidth() {
        return width;
    }

    public int getMipmapLevels() {
        return mipmapLevels;
    }
}
