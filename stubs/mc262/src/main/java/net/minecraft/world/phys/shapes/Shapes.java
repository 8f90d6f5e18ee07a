/*
 * Stand-in of the game's shapes: the full block and nothing.
 */
package net.minecraft.world.phys.shapes;

/** Stand-in: shape constants. */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new double[] {0, 0, 0}, new double[] {1, 1, 1});
    private static final VoxelShape EMPTY = new VoxelShape(null, null);

    private Shapes() {
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }
}
