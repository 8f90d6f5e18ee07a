/*
 * Stand-in of the game's biome: only its registry key (in its holder) is read.
 */
package net.minecraft.world.level.biome;

/** Stand-in: a biome. */
public class Biome {
}
