/*
 * Stand-in of the game's rotation axes: a rotation by an angle about X, Y or Z as a JOML
 * quaternion.
 */
package com.mojang.math;

import org.joml.Quaternionf;

/** Stand-in: a rotation axis. */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
