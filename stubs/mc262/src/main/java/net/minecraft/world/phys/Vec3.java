/*
 * Stand-in of the game's vector of three doubles.
 */
package net.minecraft.world.phys;

/** Stand-in: a position or direction. */
public record Vec3(double x, double y, double z) {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
}
