/*
 * Stand-in of the game's block position: whole x, y, z, and the block that holds a point.
 */
package net.minecraft.core;

/** Stand-in: a block position. */
public record BlockPos(int getX, int getY, int getZ) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
