/*
 * Stand-in of the game's vertex sink: each vertex with its position, packed colour and texture
 * coordinates. Whoever calls a renderer hands one in and may keep what it is given.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in: receives vertices. */
@FunctionalInterface
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v);
}
