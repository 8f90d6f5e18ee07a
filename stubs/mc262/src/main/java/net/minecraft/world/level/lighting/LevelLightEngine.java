/*
 * Stand-in of the game's light engine of a level; the stand-in keeps no light.
 */
package net.minecraft.world.level.lighting;

/** Stand-in: a light engine. */
public class LevelLightEngine {
}
