/*
 * Stand-in of the game's biome: a registry value known by its key, nothing more.
 */
package net.minecraft.world.level.biome;

/** Stand-in: a biome. */
public class Biome {
}
