/*
 * Stand-in of the game's block shape: one box in block space, or nothing, with its voxel grid;
 * get answers the grid's lines along an axis (its two ends).
 */
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** Stand-in: a shape. */
public final class VoxelShape {
    protected final DiscreteVoxelShape shape;
    private final double[] min, max;

    VoxelShape(double[] min, double[] max) {
        this.min = min;
        this.max = max;
        shape = new DiscreteVoxelShape(min != null);
    }

    public boolean isEmpty() {
        return shape.isEmpty();
    }

    public double min(Direction.Axis axis) {
        return isEmpty() ? Double.POSITIVE_INFINITY : min[axis.ordinal()];
    }

    public double max(Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : max[axis.ordinal()];
    }

    public double get(Direction.Axis axis, int index) {
        return index == 0 ? min(axis) : max(axis);
    }
}
