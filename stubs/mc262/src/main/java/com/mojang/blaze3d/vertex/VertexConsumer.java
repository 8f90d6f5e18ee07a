/*
 * Stand-in of the game's vertex sink: a vertex at a position (under a pose, or as given), then its
 * colour, texture coordinates, overlay, light and normal. Whoever calls a renderer hands one in
 * (a BufferBuilder keeps what it is given).
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: takes vertices. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
