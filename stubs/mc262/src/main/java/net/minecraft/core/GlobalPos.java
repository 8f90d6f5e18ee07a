/*
 * Stand-in of the game's position in a given dimension.
 */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Stand-in: a block position in a dimension. */
public record GlobalPos(ResourceKey<?> dimension, int x, int y, int z) {
}
