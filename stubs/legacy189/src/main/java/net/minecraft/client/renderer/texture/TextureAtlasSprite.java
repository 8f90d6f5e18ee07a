/*
 * Stand-in of the 1.8.9 game's atlas sprite: an animated one steps to its next frame on each
 * updateAnimation.
 */
package net.minecraft.client.renderer.texture;

/** Stand-in: one texture in the block atlas. */
public class TextureAtlasSprite {
    private final String iconName;
    private final int frames;
    private int frameCounter;

    public TextureAtlasSprite(String name, int frames) {
        iconName = name;
        this.frames = frames;
    }

    public void updateAnimation() {
        frameCounter = (frameCounter + 1) % frames;
    }

    public int getFrame() {
        return frameCounter;
    }

    public String getIconName() {
        return iconName;
    }
}
