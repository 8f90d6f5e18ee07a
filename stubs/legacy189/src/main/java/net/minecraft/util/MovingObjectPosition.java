/*
 * Stand-in of the 1.8.9 game's ray hit: the entity or block under the crosshair.
 */
package net.minecraft.util;

import net.minecraft.entity.Entity;

/** Stand-in: what the crosshair points at. */
public class MovingObjectPosition {
    public Entity entityHit;
    private final BlockPos blockPos;

    /** A hit on entity (and on the block it stands in). */
    public MovingObjectPosition(Entity entity) {
        entityHit = entity;
        blockPos = new BlockPos(entity.posX, entity.posY, entity.posZ);
    }

    public MovingObjectPosition(BlockPos pos) {
        blockPos = pos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
