/*
 * Stand-in of the game's vector of three doubles.
 */
package net.minecraft.world.phys;

/** Stand-in: a 3D vector. */
public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
