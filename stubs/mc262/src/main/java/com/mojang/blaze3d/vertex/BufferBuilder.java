/*
 * Stand-in of the game's vertex buffer: it keeps each vertex added (its position under the pose,
 * its colour and texture coordinates) for reading, in place of uploading it.
 */
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joml.Vector3f;

/** Stand-in: a buffer of vertices. */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new CopyOnWriteArrayList<>();
    private Vertex last;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        last = new Vertex(new Vector3f(x, y, z));
        vertices.add(last);
        return this;
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose().transformPosition(new Vector3f(x, y, z)));
    }

    private VertexConsumer addVertex(Vector3f position) {
        return addVertex(position.x, position.y, position.z);
    }

    @Override
    public VertexConsumer setColor(int color) {
        last.color = color;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last.u = u;
        last.v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    /** The vertices added, in order. */
    public List<Vertex> vertices() {
        return vertices;
    }

    /** Stand-in: one vertex kept. */
    public static final class Vertex {
        public final Vector3f position;
        public int color;
        public float u, v;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
