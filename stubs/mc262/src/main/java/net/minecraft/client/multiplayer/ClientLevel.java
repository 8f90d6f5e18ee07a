/*
 * Stand-in of the game's client level: a level in the overworld unless another dimension is named,
 * with its level data (the horizon height) and the precipitation its biomes have.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;

/** Stand-in: the client level. */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    // Visual render hooks: the level data and the precipitation at a position.
    private final ClientLevelData levelData = new ClientLevelData();

    public ClientLevelData getLevelData() {
        return levelData;
    }

    /** The precipitation of the biome at pos; none where no chunk is loaded. */
    public Biome.Precipitation getPrecipitationAt(BlockPos pos) {
        Holder<Biome> biome = getBiome(pos);
        return biome == null ? Biome.Precipitation.NONE : biome.value().getPrecipitationAt(pos);
    }

    /** Stand-in: the client's level data, the height of the horizon (set by the script or a test). */
    public static class ClientLevelData {
        private volatile double horizonHeight = 63.0;

        public double getHorizonHeight(LevelHeightAccessor level) {
            return horizonHeight;
        }

        public void setHorizonHeight(double horizonHeight) {
            this.horizonHeight = horizonHeight;
        }
    }
}
