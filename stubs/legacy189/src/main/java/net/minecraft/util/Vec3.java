/*
 * Stand-in of the 1.8.9 game's vector (also a colour: red, green, blue).
 */
package net.minecraft.util;

import java.util.Locale;

/** Stand-in: x, y, z. */
public class Vec3 {
    public final double xCoord;
    public final double yCoord;
    public final double zCoord;

    public Vec3(double x, double y, double z) {
        xCoord = x;
        yCoord = y;
        zCoord = z;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", xCoord, yCoord, zCoord);
    }
}
