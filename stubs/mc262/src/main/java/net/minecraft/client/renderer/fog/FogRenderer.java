/*
 * Stand-in of the game's fog renderer: setupFog makes a frame's fog from the render distance (in
 * chunks): every fog ends at its edge and the render distance fog starts a chunk before; clouds
 * fog out four times further; the colour is the atmosphere's. One return, the shape the fog
 * control hook follows (26.4's takes a flag more); on 26.3 and 26.4 the colour comes as a vector.
 */
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import org.joml.Vector3fc;

/** Stand-in: sets up the fog. */
public class FogRenderer {
    private final AtmosphericFogEnvironment atmosphere = new AtmosphericFogEnvironment();

    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float darkenWorldAmount,
            ClientLevel level) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        float distance = renderDistance * 16.0F;
        FogData fog = new FogData();
        fog.environmentalStart = 0.0F;
        fog.environmentalEnd = distance;
        fog.renderDistanceStart = distance - 16.0F;
        fog.renderDistanceEnd = distance;
        fog.skyEnd = distance;
        fog.cloudEnd = distance * 4.0F;
        if (Minecraft.PEARL) {
            Vector3fc color = atmosphere.getBaseColor__263(level, camera, renderDistance, partialTick);
            fog.color.set(color.x(), color.y(), color.z(), 1.0F);
        } else {
            int color = atmosphere.getBaseColor(level, camera, renderDistance, partialTick);
            fog.color.set((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
        }
        return fog;
    }

    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float darkenWorldAmount,
            ClientLevel level, boolean thick) {
        return setupFog(camera, renderDistance, deltaTracker, darkenWorldAmount, level);
    }
}
