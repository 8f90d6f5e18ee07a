/*
 * The game members that fill one flat quad in the world, bound once for the overlay frames. On
 * buffered releases (1.20.1, 1.21.4) a quad is four vertices written into the debug-quads buffer
 * of the frame's buffer source, relative to the camera and through the frame's pose; the vertex
 * calls are 1.21.4's addVertex/setColor, or 1.20.1's vertex/color/endVertex where those are
 * missing. On gizmo releases a quad is a filled rect gizmo added to the collection that is open on
 * the calling thread. A member that does not resolve fails the constructor with
 * UnresolvedSymbolException.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.UnresolvedSymbolException;

final class QuadBindings {
    private static final String CONSUMER = "com/mojang/blaze3d/vertex/VertexConsumer";
    private static final String VEC = "Lnet/minecraft/world/phys/Vec3;";

    private final MethodHandle quads, buffer;
    private final Vertices vertices;
    private final MethodHandle rect, fill, vector;

    QuadBindings(MemberBindings bindings, boolean buffered) {
        if (buffered) {
            quads = bindings.bind("net/minecraft/client/renderer/RenderType#debugQuads()"
                    + "Lnet/minecraft/client/renderer/RenderType;", MemberBindings.Kind.STATIC);
            buffer = bindings.bind("net/minecraft/client/renderer/MultiBufferSource#getBuffer("
                    + "Lnet/minecraft/client/renderer/RenderType;)L" + CONSUMER + ";",
                    MemberBindings.Kind.VIRTUAL);
            vertices = new Vertices(bindings);
            rect = fill = vector = null;
        } else {
            rect = bindings.bind("net/minecraft/gizmos/Gizmos#rect(" + VEC + VEC + VEC + VEC
                    + "Lnet/minecraft/gizmos/GizmoStyle;)Lnet/minecraft/gizmos/GizmoProperties;",
                    MemberBindings.Kind.STATIC);
            fill = bindings.bind("net/minecraft/gizmos/GizmoStyle#fill(I)Lnet/minecraft/gizmos/GizmoStyle;",
                    MemberBindings.Kind.STATIC);
            vector = bindings.bind("net/minecraft/world/phys/Vec3#<init>(DDD)V",
                    MemberBindings.Kind.CONSTRUCTOR);
            quads = buffer = null;
            vertices = null;
        }
    }

    /**
     * Buffered releases: writes the quad into buffers' debug-quads buffer through pose (the
     * frame's Matrix4f), each corner made relative to the camera at cx, cy, cz.
     */
    void buffered(Object buffers, Object pose, double cx, double cy, double cz, double[][] corners,
            int argb) throws Throwable {
        vertices.write(buffer.invoke(buffers, quads.invoke()), pose, cx, cy, cz, corners, argb);
    }

    /** Gizmo releases: adds the quad, filled with argb, to the collection open on this thread. */
    void gizmo(double[][] corners, int argb) throws Throwable {
        rect.invoke(point(corners[0]), point(corners[1]), point(corners[2]), point(corners[3]),
                fill.invoke(argb));
    }

    private Object point(double[] corner) throws Throwable {
        return vector.invoke(corner[0], corner[1], corner[2]);
    }

    /**
     * The vertex calls of the buffered releases: 1.21.4's addVertex/setColor, or 1.20.1's
     * vertex/color/endVertex where those are missing.
     */
    static final class Vertices {
        private final MethodHandle vertex, color, end;

        Vertices(MemberBindings bindings) {
            MethodHandle added, colored, ended;
            try {
                added = bindings.bind(CONSUMER + "#addVertex(Lorg/joml/Matrix4f;FFF)L" + CONSUMER + ";",
                        MemberBindings.Kind.VIRTUAL);
                colored = bindings.bind(CONSUMER + "#setColor(I)L" + CONSUMER + ";",
                        MemberBindings.Kind.VIRTUAL);
                ended = null;
            } catch (UnresolvedSymbolException older) {
                // 1.20.1 writes a vertex as vertex, colour by channel, then endVertex.
                added = bindings.bind(CONSUMER + "#vertex(Lorg/joml/Matrix4f;FFF)L" + CONSUMER + ";",
                        MemberBindings.Kind.VIRTUAL);
                colored = bindings.bind(CONSUMER + "#color(IIII)L" + CONSUMER + ";",
                        MemberBindings.Kind.VIRTUAL);
                ended = bindings.bind(CONSUMER + "#endVertex()V", MemberBindings.Kind.VIRTUAL);
            }
            vertex = added;
            color = colored;
            end = ended;
        }

        /** Writes the points into consumer through pose, each made relative to cx, cy, cz. */
        void write(Object consumer, Object pose, double cx, double cy, double cz, double[][] points,
                int argb) throws Throwable {
            for (double[] point : points) {
                Object written = vertex.invoke(consumer, pose, (float) (point[0] - cx),
                        (float) (point[1] - cy), (float) (point[2] - cz));
                if (end == null) {
                    color.invoke(written, argb);
                } else {
                    color.invoke(written, argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
                    end.invoke(written);
                }
            }
        }
    }
}
