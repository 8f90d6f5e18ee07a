/*
 * Stand-in of the game's entity position and rotation.
 */
package net.minecraft.world.entity;

/** Stand-in: a position and rotation. */
public record PositionMoveRotation(double x, double y, double z, float yRot, float xRot) {
    public static PositionMoveRotation of(Entity entity) {
        return new PositionMoveRotation(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
    }
}
