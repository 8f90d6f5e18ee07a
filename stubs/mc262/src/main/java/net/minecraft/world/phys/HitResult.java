/*
 * Stand-in of the game's crosshair hit: the point hit and what kind of thing it is on.
 */
package net.minecraft.world.phys;

/** Stand-in: what the crosshair hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    /** Stand-in: the kinds of hit. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
