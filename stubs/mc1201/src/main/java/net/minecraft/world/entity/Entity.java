/*
 * Stand-in of the game's entity: its id, position and rotation, as set on it, and the block it
 * stands in.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Stand-in: an entity. */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;

    public UUID getUUID() {
        return uuid;
    }

    /** The name the scoreboard knows the entity by: its id, unless a subclass has a name. */
    public String getScoreboardName() {
        return uuid.toString();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }
}
