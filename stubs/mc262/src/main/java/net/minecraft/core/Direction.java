/*
 * Stand-in of the game's block face directions, in the game's order (down, up, north, south, west,
 * east), each with the step it takes along x, y and z, and the three axes.
 */
package net.minecraft.core;

/** Stand-in: a block face direction. */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** Stand-in: the three axes. */
    public enum Axis {
        X, Y, Z
    }

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }
}
