/*
 * Stand-in of the 1.8.9 game's biome: the plains, where it rains.
 */
package net.minecraft.world.biome;

import net.minecraft.util.BlockPos;

/** Stand-in: a biome. */
public class BiomeGenBase {
    public static final BiomeGenBase PLAINS = new BiomeGenBase(0.8F, true);
    private final float temperature;
    private final boolean rains;

    private BiomeGenBase(float temperature, boolean rains) {
        this.temperature = temperature;
        this.rains = rains;
    }

    public boolean canSpawnLightningBolt() {
        return rains;
    }

    public float getFloatTemperature(BlockPos pos) {
        return temperature - Math.max(0, pos.getY() - 64) * 0.00166667F;
    }
}
