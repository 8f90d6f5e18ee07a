/*
 * Stand-in of the game's biome: a registry value known by its key, with its climate (whether it
 * has precipitation, its temperature and rainfall); it rains where it has precipitation.
 */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** Stand-in: a biome. */
public class Biome {
    public final ClimateSettings climateSettings;

    public Biome() {
        this(new ClimateSettings(true, 0.8F, 0.4F));
    }

    public Biome(ClimateSettings climateSettings) {
        this.climateSettings = climateSettings;
    }

    public float getBaseTemperature() {
        return climateSettings.temperature();
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        return climateSettings.hasPrecipitation() ? Precipitation.RAIN : Precipitation.NONE;
    }

    /** Stand-in: a biome's climate. */
    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }

    /** Stand-in: what falls in a biome. */
    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
