/*
 * Stand-in of the game's vertex sink: a vertex at a point through a pose, then its colour.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: takes vertices. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);
}
