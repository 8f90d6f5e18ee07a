/*
 * Stand-in of the game's sprite contents: the sprite's name and, for an animated sprite, its ticker.
 * A ticker's tickAndUpload steps to the next frame (and would upload it to the atlas texture); one
 * method body the atlas animation hook guards (26.4's takes the renderpearl texture).
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;
import net.minecraft.resources.Identifier;

/** Stand-in: a sprite's contents. */
public class SpriteContents {
    private final Identifier name;

    public SpriteContents(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }

    public Ticker createTicker() {
        return new Ticker();
    }

    /** Stand-in: the animation state of the sprite. */
    public class Ticker {
        private volatile int frame;

        public void tickAndUpload(int x, int y, GpuTexture texture) {
            frame++;
        }

        public void tickAndUpload(int x, int y, com.mojang.renderpearl.api.textures.GpuTexture texture) {
            frame++;
        }

        /** The frame the animation is at. */
        public int frame() {
            return frame;
        }
    }
}
