/*
 * Stand-in of the game's vertex sink: a vertex at a position through a matrix, then its texture
 * coordinates and colour.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Stand-in: takes vertices. */
public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);
}
