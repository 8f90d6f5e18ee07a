/*
 * Stand-in of the game's sky renderer. extractRenderState fills a frame's sky from the environment
 * attributes at the camera (one store of each angle and of the star brightness) and the rain;
 * shouldRenderDarkDisc tells whether the player's eyes are below the horizon (26.4: isBelowMinY,
 * below the level's lowest block).
 */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;

/** Stand-in: draws the sky. */
public class SkyRenderer {
    public void extractRenderState(ClientLevel level, float partialTick, Camera camera, SkyRenderState state) {
        EnvironmentAttributeProbe probe = camera.attributeProbe();
        state.skyColor = probe.getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
        state.sunAngle = probe.getValue(EnvironmentAttributes.SUN_ANGLE, partialTick);
        state.moonAngle = probe.getValue(EnvironmentAttributes.MOON_ANGLE, partialTick);
        state.starAngle = probe.getValue(EnvironmentAttributes.STAR_ANGLE, partialTick);
        state.starBrightness = probe.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
        state.rainBrightness = 1.0F - level.getRainLevel(partialTick);
    }

    public boolean shouldRenderDarkDisc(float partialTick, ClientLevel level) {
        return Minecraft.getInstance().player.getEyePosition().y - level.getLevelData().getHorizonHeight(level) < 0.0;
    }

    public boolean isBelowMinY(float partialTick, ClientLevel level) {
        return Minecraft.getInstance().player.getEyePosition().y < level.getMinY();
    }
}
