/*
 * Stand-in of the game's axis-aligned box: two corners.
 */
package net.minecraft.world.phys;

/** Stand-in: an axis-aligned box. */
public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public double getZsize() {
        return maxZ - minZ;
    }
}
