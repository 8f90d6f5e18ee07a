/*
 * Stand-in of the game's view of a level's height; the stand-in's levels keep no bounds.
 */
package net.minecraft.world.level;

/** Stand-in: a level's height. */
public interface LevelHeightAccessor {
}
