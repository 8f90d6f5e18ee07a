/*
 * Stand-in of the game's build height of a level: its lowest y and how many blocks high it is.
 */
package net.minecraft.world.level;

/** Stand-in: the height of a level. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();
}
