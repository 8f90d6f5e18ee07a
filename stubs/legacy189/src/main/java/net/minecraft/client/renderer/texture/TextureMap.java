/*
 * Stand-in of the 1.8.9 game's block atlas: loadTextureAtlas stitches its sprites with the
 * mipmap levels set (Stitcher.doStitch, the call the visual atlas site precedes), and
 * updateAnimations steps each animated sprite (TextureAtlasSprite.updateAnimation, the call the
 * still textures site skips). What they did is shown once it changes.
 */
package net.minecraft.client.renderer.texture;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.IResourceManager;

/** Stand-in: the block atlas. */
public class TextureMap {
    private final List<TextureAtlasSprite> listAnimatedSprites = List.of(new TextureAtlasSprite("water_still", 32),
            new TextureAtlasSprite("lava_still", 20));
    private int mipmapLevels = 4;

    public void loadTextureAtlas(IResourceManager resourceManager) {
        Stitcher stitcher = new Stitcher(mipmapLevels);
        for (TextureAtlasSprite sprite : listAnimatedSprites) {
            stitcher.addSprite(sprite);
        }
        stitcher.doStitch();
        Main.show("block atlas", stitcher.getCurrentWidth() + " wide, " + mipmapLevels + " mipmap levels");
    }

    public void updateAnimations() {
        int before = listAnimatedSprites.get(0).getFrame();
        for (TextureAtlasSprite sprite : listAnimatedSprites) {
            sprite.updateAnimation();
        }
        Main.show("animated textures", listAnimatedSprites.get(0).getFrame() != before ? "moving" : "still");
    }
}
