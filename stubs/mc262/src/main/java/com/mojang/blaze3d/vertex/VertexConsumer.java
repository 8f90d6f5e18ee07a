/*
 * Stand-in of the game's vertex sink: each vertex with its position, packed colour and texture
 * coordinates. Whoever calls a renderer hands one in and may keep what it is given. A vertex at a
 * point through a pose goes on white and untextured, with the point in the pose's space; a sink
 * that keeps colours given after a vertex (setColor) says so.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Stand-in: receives vertices. */
@FunctionalInterface
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f at = pose.pose().transformPosition(x, y, z, new Vector3f());
        addVertex(at.x, at.y, at.z, 0xFFFFFFFF, 0, 0);
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return this;
    }
}
