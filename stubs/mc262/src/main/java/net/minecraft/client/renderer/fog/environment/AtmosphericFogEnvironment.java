/*
 * Stand-in of the game's fog of the open air. getBaseColor is the fog colour at the camera (the
 * sky colour when under four chunks are drawn), dimmed by half the rain and again by half the
 * thunder; updateRainFogState keeps the rain strength the fog is drawn with.
 */
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;

/** Stand-in: the atmospheric fog. */
public class AtmosphericFogEnvironment {
    /** The rain strength the fog is drawn with, as updateRainFogState read it. */
    public volatile float rainFog;

    public int getBaseColor(ClientLevel level, Camera camera, int renderDistance, float partialTick) {
        EnvironmentAttributeProbe probe = camera.attributeProbe();
        int fog = probe.getValue(EnvironmentAttributes.FOG_COLOR, partialTick);
        int sky = probe.getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
        float rain = level.getRainLevel(partialTick);
        float thunder = level.getThunderLevel(partialTick);
        float light = (1.0F - rain * 0.5F) * (1.0F - thunder * 0.5F);
        int color = renderDistance < 4 ? sky : fog;
        return color & 0xFF000000 | scale(color >> 16, light) << 16 | scale(color >> 8, light) << 8 | scale(color, light);
    }

    public void updateRainFogState(Camera camera, ClientLevel level, DeltaTracker deltaTracker) {
        rainFog = level.getRainLevel(deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    private static int scale(int channel, float factor) {
        return Math.round((channel & 255) * factor);
    }
}
