/*
 * Stand-in of the game's level: its dimension and dimension type, biome seed, border, respawn
 * point, clocks, weather and scoreboard.
 */
package net.minecraft.world.level;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: a level. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            new Identifier("minecraft", "dimension"), new Identifier("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final Holder<?> dimensionType;
    private final BiomeManager biomeManager;
    private final boolean debug;
    private final WorldBorder worldBorder = new WorldBorder();
    private final ClockManager clockManager = new ClockManager();
    private final Scoreboard scoreboard = new Scoreboard();
    public LevelData.RespawnData respawnData = new LevelData.RespawnData(0, 64, 0, 0);
    public float rainLevel, thunderLevel;

    protected Level(ResourceKey<Level> dimension, Holder<?> dimensionType, long biomeZoomSeed, boolean debug) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        biomeManager = new BiomeManager(biomeZoomSeed);
        this.debug = debug;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Holder<?> dimensionTypeRegistration() {
        return dimensionType;
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public boolean isDebug() {
        return debug;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    public boolean isRaining() {
        return rainLevel > 0.2f;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
