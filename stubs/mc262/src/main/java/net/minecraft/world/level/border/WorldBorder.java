/*
 * Stand-in of the game's world border: its centre and size.
 */
package net.minecraft.world.level.border;

/** Stand-in: the world border. */
public class WorldBorder {
    private double centerX, centerZ, size = 59_999_968;

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }

    public void set(double centerX, double centerZ, double size) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.size = size;
    }
}
