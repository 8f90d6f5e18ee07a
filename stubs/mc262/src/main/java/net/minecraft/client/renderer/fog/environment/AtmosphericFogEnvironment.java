/*
 * Stand-in of the game's fog of the open air. getBaseColor is the fog colour at the camera (the
 * sky colour when under four chunks are drawn), dimmed by half the rain and again by half the
 * thunder (26.3 and 26.4 give it as a vector of its channels, getBaseColor__263, renamed getBaseColor
 * after compiling); updateRainFogState keeps the rain strength the fog is drawn with.
 */
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.util.ARGB;
import net.minecraft.world.attribute.EnvironmentAttributes;
import org.joml.Vector3fc;

/** Stand-in: the atmospheric fog. */
public class AtmosphericFogEnvironment {
    /** The rain strength the fog is drawn with, as updateRainFogState read it. */
    public volatile float rainFog;

    public int getBaseColor(ClientLevel level, Camera camera, int renderDistance, float partialTick) {
        EnvironmentAttributeProbe probe = camera.attributeProbe();
        int fog = probe.getValue(EnvironmentAttributes.FOG_COLOR, partialTick);
        int sky = probe.getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
        return dim(renderDistance < 4 ? sky : fog, level.getRainLevel(partialTick), level.getThunderLevel(partialTick));
    }

    public Vector3fc getBaseColor__263(ClientLevel level, Camera camera, int renderDistance, float partialTick) {
        EnvironmentAttributeProbe probe = camera.attributeProbe();
        int fog = probe.getValue(EnvironmentAttributes.FOG_COLOR, partialTick);
        int sky = probe.getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
        return ARGB.vector3fFromRGB24(dim(renderDistance < 4 ? sky : fog, level.getRainLevel(partialTick),
                level.getThunderLevel(partialTick)));
    }

    public void updateRainFogState(Camera camera, ClientLevel level, DeltaTracker deltaTracker) {
        rainFog = level.getRainLevel(deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    private static int dim(int color, float rain, float thunder) {
        float light = (1.0F - rain * 0.5F) * (1.0F - thunder * 0.5F);
        return color & 0xFF000000 | scale(color >> 16, light) << 16 | scale(color >> 8, light) << 8 | scale(color, light);
    }

    private static int scale(int channel, float factor) {
        return Math.round((channel & 255) * factor);
    }
}
