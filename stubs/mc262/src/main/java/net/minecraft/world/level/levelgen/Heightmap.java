/*
 * Stand-in of the game's heightmap kinds: the world surface, the first free y above a column's
 * highest block that is not air.
 */
package net.minecraft.world.level.levelgen;

/** Stand-in: heightmaps. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Stand-in: the kinds of heightmap. */
    public enum Types {
        WORLD_SURFACE
    }
}
