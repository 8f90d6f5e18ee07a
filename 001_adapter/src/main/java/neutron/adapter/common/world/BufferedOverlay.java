/*
 * The world overlay backend of the buffered releases (1.20.1 and 1.21.4). ModernWorldOverlay hooks
 * the entry of the debug renderer's render pass (hookSymbol), which receives the pose stack, the
 * frame's buffer source and the camera position; frame wraps those captures as the OverlayFrame
 * the recorded commands draw through. Lines and box edges are line strips of their own width
 * (debugLineStrip, one strip per getBuffer call, which ends the strip before), written relative to
 * the camera through the pose; text faces the camera through DebugRenderer#renderFloatingText;
 * quads go to QuadBindings, whose vertex calls the strips share. A member that does not resolve
 * fails the constructor with UnresolvedSymbolException.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

final class BufferedOverlay {
    private static final String RENDER = "net/minecraft/client/renderer/";
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack";
    private static final String CONSUMER = "com/mojang/blaze3d/vertex/VertexConsumer";
    private static final String SOURCE = "L" + RENDER + "MultiBufferSource$BufferSource;";
    /** renderFloatingText's own default scale: one text pixel is 0.02 world units. */
    private static final float BILLBOARD_UNIT = 0.02F;

    private final boolean legacy;
    private final MethodHandle last, pose, strip, buffer, floating;
    private final QuadBindings.Vertices vertices;

    BufferedOverlay(MemberBindings bindings, boolean legacy) {
        this.legacy = legacy;
        last = bindings.bind(STACK + "#last()L" + STACK + "$Pose;", MemberBindings.Kind.VIRTUAL);
        pose = bindings.bind(STACK + "$Pose#pose()Lorg/joml/Matrix4f;", MemberBindings.Kind.VIRTUAL);
        strip = bindings.bind(RENDER + "RenderType#debugLineStrip(D)L" + RENDER + "RenderType;",
                MemberBindings.Kind.STATIC);
        buffer = bindings.bind(RENDER + "MultiBufferSource#getBuffer(L" + RENDER + "RenderType;)L"
                + CONSUMER + ";", MemberBindings.Kind.VIRTUAL);
        vertices = new QuadBindings.Vertices(bindings);
        floating = bindings.bind(RENDER + "debug/DebugRenderer#renderFloatingText(L" + STACK
                + ";L" + RENDER + "MultiBufferSource;Ljava/lang/String;DDDIFZFZ)V", MemberBindings.Kind.STATIC);
    }

    /**
     * DebugRenderer#render: 1.20.1's takes (poses, buffers, camera x, y, z); 1.21.4's takes a
     * frustum second, which the hook's inputs skip.
     */
    String hookSymbol() {
        return RENDER + "debug/DebugRenderer#render(L" + STACK + ";"
                + (legacy ? "" : "L" + RENDER + "culling/Frustum;") + SOURCE + "DDD)V";
    }

    /** The frame over one hook capture: poses, buffer source, camera x, y, z. */
    OverlayFrame frame(Object[] args) {
        Object poses = args[0];
        Object buffers = args[1];
        double cx = (Double) args[2], cy = (Double) args[3], cz = (Double) args[4];
        Object matrix = MemberBindings.call(pose, MemberBindings.call(last, poses));
        return new OverlayFrame() {
            @Override
            public void line(double x, double y, double z, double ex, double ey, double ez, int c,
                    float w) throws Throwable {
                strip(w, c, new double[][] { { x, y, z }, { ex, ey, ez } });
            }

            @Override
            public void box(double x, double y, double z, double ex, double ey, double ez, int c,
                    float w) throws Throwable {
                // The bottom and top rings, then the four upright edges.
                strip(w, c, new double[][] { { x, y, z }, { ex, y, z }, { ex, y, ez }, { x, y, ez },
                        { x, y, z } });
                strip(w, c, new double[][] { { x, ey, z }, { ex, ey, z }, { ex, ey, ez },
                        { x, ey, ez }, { x, ey, z } });
                strip(w, c, new double[][] { { x, y, z }, { x, ey, z } });
                strip(w, c, new double[][] { { ex, y, z }, { ex, ey, z } });
                strip(w, c, new double[][] { { ex, y, ez }, { ex, ey, ez } });
                strip(w, c, new double[][] { { x, y, ez }, { x, ey, ez } });
            }

            @Override
            public void billboard(String label, double x, double y, double z, int c)
                    throws Throwable {
                floating.invoke(poses, buffers, label, x, y, z, c, BILLBOARD_UNIT, true, 0F, false);
            }

            @Override
            public void quad(QuadBindings quads, double[][] corners, int c) throws Throwable {
                quads.buffered(buffers, matrix, cx, cy, cz, corners, c);
            }

            @Override
            public void text(MarkerLabel label, String line, double[] at, int c, float unit)
                    throws Throwable {
                floating.invoke(poses, buffers, line, at[0], at[1], at[2], c, unit, true, 0F, false);
            }

            /** One line strip width pixels wide through the points, relative to the camera. */
            private void strip(float width, int argb, double[][] points) throws Throwable {
                vertices.write(buffer.invoke(buffers, strip.invoke((double) width)), matrix, cx, cy,
                        cz, points, argb);
            }
        };
    }
}
