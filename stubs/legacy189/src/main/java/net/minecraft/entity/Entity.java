/*
 * Stand-in of the 1.8.9 game's entity: id, position, motion, facing, size and the watched data,
 * with the methods the core and the hook sites name: setAngles (the mouse turning the entity, the
 * shape the freelook site cancels), getEyeHeight, setVelocity, getName and hasCustomName.
 */
package net.minecraft.entity;

import net.minecraft.world.World;

/** Stand-in: anything in the world. */
public abstract class Entity {
    public World worldObj;
    public double posX;
    public double posY;
    public double posZ;
    public double motionX;
    public double motionY;
    public double motionZ;
    public float rotationYaw;
    public float rotationPitch;
    public float prevRotationYaw;
    public float prevRotationPitch;
    public float height = 1.8F;
    public boolean isBurning;
    protected final DataWatcher dataWatcher = new DataWatcher(this);
    private int entityId;
    private String customName = "";

    protected Entity(World worldIn) {
        worldObj = worldIn;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int id) {
        entityId = id;
    }

    /** The mouse turned the entity by yaw and pitch (in mouse units). */
    public void setAngles(float yaw, float pitch) {
        prevRotationYaw = rotationYaw;
        prevRotationPitch = rotationPitch;
        rotationYaw += yaw * 0.15F;
        rotationPitch = Math.max(-90.0F, Math.min(90.0F, rotationPitch - pitch * 0.15F));
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public void setVelocity(double x, double y, double z) {
        motionX = x;
        motionY = y;
        motionZ = z;
    }

    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
        posX = x;
        posY = y;
        posZ = z;
        rotationYaw = prevRotationYaw = yaw;
        rotationPitch = prevRotationPitch = pitch;
    }

    public abstract String getName();

    public boolean hasCustomName() {
        return !customName.isEmpty();
    }

    public DataWatcher getDataWatcher() {
        return dataWatcher;
    }

    /** One tick of the entity. */
    public void onUpdate() {
    }
}
