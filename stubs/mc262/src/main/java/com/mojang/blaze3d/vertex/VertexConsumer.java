/*
 * Stand-in of the game's vertex sink: a vertex at a position under a pose, then its colour,
 * texture coordinates, overlay, light and normal.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: takes vertices. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
