/*
 * Stand-in of the game's names of places in a world folder: the folder itself.
 */
package net.minecraft.world.level.storage;

/** Stand-in: a place in a world folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
