/*
 * Stand-in of the game's read view of blocks for drawing them (their tints are not kept).
 */
package net.minecraft.world.level;

/** Stand-in: reads blocks to draw them. */
public interface BlockAndTintGetter extends BlockGetter {
}
