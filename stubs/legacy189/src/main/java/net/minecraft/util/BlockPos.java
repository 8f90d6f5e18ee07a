/*
 * Stand-in of the 1.8.9 game's block position.
 */
package net.minecraft.util;

/** Stand-in: a block's position. */
public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(double x, double y, double z) {
        super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
