/*
 * Stand-in of the game's entity: an id, a UUID, a position and rotation, tracked values,
 * passengers, a portal cooldown and the number of ticks it has run.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.syncher.SynchedEntityData;

/** Stand-in: an entity. */
public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private int portalCooldown;
    public int tickCount;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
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

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public void tick() {
        tickCount++;
    }
}
