/*
 * Stand-in of the game's cloud renderer: render (prepare on 26.3 and 26.4) keeps the colour and
 * mode it was asked to draw the clouds with, in place of drawing them.
 */
package net.minecraft.client.renderer;

import net.minecraft.client.CloudStatus;
import net.minecraft.world.phys.Vec3;

/** Stand-in: draws the clouds. */
public class CloudRenderer {
    /** The packed ARGB colour the clouds were last drawn with. */
    public volatile int color;
    /** The mode the clouds were last drawn in. */
    public volatile CloudStatus status;

    public void render(int color, CloudStatus status, float height, int range, Vec3 camera, long gameTime, float partialTick) {
        this.color = color;
        this.status = status;
    }

    public void prepare(int color, CloudStatus status, float height, int range, Vec3 camera, long gameTime, float partialTick) {
        this.color = color;
        this.status = status;
    }
}
