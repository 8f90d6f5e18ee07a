/*
 * Stand-in of the game's biome: known by its registry key alone.
 */
package net.minecraft.world.level.biome;

/** Stand-in: a biome. */
public class Biome {
}
