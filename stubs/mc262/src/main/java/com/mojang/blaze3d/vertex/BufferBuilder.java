/*
 * Stand-in of the game's vertex buffer builder: keeps each vertex (its position, colour and texture
 * coordinates) in a list instead of a GPU buffer.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: collects vertices. */
public class BufferBuilder implements VertexConsumer {
    /** One vertex as built. */
    public record Vertex(float x, float y, float z, int color, float u, float v) {
    }

    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v) {
        vertices.add(new Vertex(x, y, z, color, u, v));
    }
}
