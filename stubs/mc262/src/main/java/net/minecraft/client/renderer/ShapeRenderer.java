/*
 * Stand-in of the game's shape drawing (26.1): renderShape draws the twelve edges of a shape's box,
 * offset by x, y, z, as line vertices of one colour under the pose (the width is the line's, which
 * the stand-in's buffers keep nothing of).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in: draws shapes. */
public final class ShapeRenderer {
    private ShapeRenderer() {
    }

    public static void renderShape(PoseStack pose, VertexConsumer consumer, VoxelShape shape, double x, double y,
            double z, int color, float width) {
        if (shape.isEmpty()) return;
        double[] low = new double[3], high = new double[3];
        for (Direction.Axis axis : Direction.Axis.values()) {
            low[axis.ordinal()] = shape.min(axis);
            high[axis.ordinal()] = shape.max(axis);
        }
        // Each edge runs along one axis, at the low or high end of the other two.
        for (int along = 0; along < 3; along++) {
            for (int corner = 0; corner < 4; corner++) {
                double[] from = new double[3];
                from[(along + 1) % 3] = (corner & 1) == 0 ? low[(along + 1) % 3] : high[(along + 1) % 3];
                from[(along + 2) % 3] = (corner & 2) == 0 ? low[(along + 2) % 3] : high[(along + 2) % 3];
                double[] to = from.clone();
                from[along] = low[along];
                to[along] = high[along];
                consumer.addVertex(pose.last(), (float) (from[0] + x), (float) (from[1] + y), (float) (from[2] + z))
                        .setColor(color);
                consumer.addVertex(pose.last(), (float) (to[0] + x), (float) (to[1] + y), (float) (to[2] + z))
                        .setColor(color);
            }
        }
    }
}
