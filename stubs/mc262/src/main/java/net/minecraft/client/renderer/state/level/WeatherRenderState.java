/*
 * Stand-in of the game's weather render state: the rain's intensity and what falls at the camera,
 * as extracted for a frame.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.biome.Biome;

/** Stand-in: the weather as extracted for a frame. */
public class WeatherRenderState {
    public float intensity;
    public Biome.Precipitation precipitation = Biome.Precipitation.NONE;
}
