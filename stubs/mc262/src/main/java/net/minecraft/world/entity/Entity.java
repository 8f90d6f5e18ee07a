/*
 * Stand-in of the game's entity: position, rotation (and the rotation of the last tick, which
 * view rotations interpolate from), ground contact, pose, eye height and sprinting, all plain
 * state. turn adds a mouse turn to the rotation at 0.15 degrees a unit, pitch held to +-90.
 */
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Stand-in: an entity. */
public abstract class Entity {
    public float yRotO;
    public float xRotO;
    private volatile double x, y, z;
    private volatile float yRot, xRot;
    private volatile boolean onGround;
    private volatile boolean sprinting;
    private volatile Pose pose = Pose.STANDING;
    private volatile float eyeHeight = 1.62F;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public void turn(double yaw, double pitch) {
        float dYaw = (float) yaw * 0.15F;
        float dPitch = (float) pitch * 0.15F;
        setYRot(getYRot() + dYaw);
        setXRot(Math.max(-90.0F, Math.min(90.0F, getXRot() + dPitch)));
        yRotO += dYaw;
        xRotO = Math.max(-90.0F, Math.min(90.0F, xRotO + dPitch));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public void setEyeHeight(float eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public void tick() {
    }
}
