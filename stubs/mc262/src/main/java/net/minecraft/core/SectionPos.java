/*
 * Stand-in of the game's section position: a 16-block cube, by section coordinates.
 */
package net.minecraft.core;

/** Stand-in: a section position. */
public record SectionPos(int x, int y, int z) {
    /** The section's lowest corner block. */
    public BlockPos origin() {
        return new BlockPos(x << 4, y << 4, z << 4);
    }
}
