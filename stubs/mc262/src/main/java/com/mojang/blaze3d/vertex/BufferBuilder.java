/*
 * Stand-in of the game's vertex buffer builder: keeps each vertex (its transformed position, texture
 * coordinates and colour) in a list instead of a GPU buffer.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in: collects vertices. */
public class BufferBuilder implements VertexConsumer {
    /** One vertex as built. */
    public static final class Vertex {
        public final Vector3f position;
        public float u, v;
        public int color;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }

    public final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(new Vector3f(x, y, z))));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex last = vertices.get(vertices.size() - 1);
        last.u = u;
        last.v = v;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        vertices.get(vertices.size() - 1).color = argb;
        return this;
    }
}
