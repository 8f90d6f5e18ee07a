/*
 * Stand-in of the game's global settings uniform: update keeps what a frame writes (screen size,
 * glint alpha narrowed from the option's double, game time, camera position) in place of a GPU
 * buffer (26.3 and 26.4 hand it the partial tick in place of the delta tracker).
 */
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.world.phys.Vec3;

/** Stand-in: the global settings uniform. */
public class GlobalSettingsUniform {
    public volatile int width;
    public volatile int height;
    public volatile float glintAlpha;
    public volatile long gameTime;
    public volatile Vec3 cameraPos;

    public void update(int width, int height, double glintStrength, long gameTime, DeltaTracker deltaTracker,
            int menuBlurRadius, Vec3 cameraPos, boolean useRgss) {
        this.width = width;
        this.height = height;
        this.glintAlpha = (float) glintStrength;
        this.gameTime = gameTime;
        this.cameraPos = cameraPos;
    }

    public void update(int width, int height, double glintStrength, long gameTime, float partialTick,
            int menuBlurRadius, Vec3 cameraPos, boolean useRgss) {
        this.width = width;
        this.height = height;
        this.glintAlpha = (float) glintStrength;
        this.gameTime = gameTime;
        this.cameraPos = cameraPos;
    }
}
