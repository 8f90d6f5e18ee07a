/*
 * Stand-in of the game's voxel grid of a shape: the stand-in's shapes are one cell, full or empty.
 * forAllFaces hands each face of a full cell to the consumer.
 */
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** Stand-in: a voxel grid. */
public final class DiscreteVoxelShape {
    private final boolean full;

    DiscreteVoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isEmpty() {
        return !full;
    }

    public void forAllFaces(IntFaceConsumer consumer) {
        if (!full) return;
        for (Direction direction : Direction.values()) consumer.consume(direction, 0, 0, 0);
    }

    /** Stand-in: takes a face of a grid cell. */
    public interface IntFaceConsumer {
        void consume(Direction direction, int x, int y, int z);
    }
}
