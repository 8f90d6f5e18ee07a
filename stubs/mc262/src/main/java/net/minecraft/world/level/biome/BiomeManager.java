/*
 * Stand-in of the game's biome lookup of a level; the seed it mixes positions with.
 */
package net.minecraft.world.level.biome;

/** Stand-in: a biome manager. */
public class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
