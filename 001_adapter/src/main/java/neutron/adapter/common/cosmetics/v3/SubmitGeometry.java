/*
 * Submits wearable meshes to the game's submit collector. Each mesh is placed on its body part by
 * ModelPlacement: with a layer, the layer's parent model moves the pose stack onto that part, and
 * without one (first person) the pose stays as the caller set it. The mesh's own offset
 * and yaw are applied to its vertices here, in model pixels, which become blocks by a sixteenth.
 * Textured quads are drawn with the mesh texture and coloured ones with the white texture, each as
 * one custom geometry submission whose renderer writes the quads into the vertex consumer it is
 * given, lit by the light passed in and without overlay. Both releases of the pipeline (1.21.11,
 * old, and 26.x) submit the same way.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.CosmeticGeometry;

/** Draws wearable meshes through the submit collector. */
final class SubmitGeometry {
    private static final String R = "net/minecraft/client/renderer/";
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack", POSE = STACK + "$Pose";
    private static final String CONSUMER = "com/mojang/blaze3d/vertex/VertexConsumer";
    private static final String TYPE = R + "rendertype/RenderType", TYPES = R + "rendertype/RenderTypes";
    private static final String ID = "net/minecraft/resources/Identifier";
    private final ModelPlacement placement;
    private final MethodHandle custom, translucent, cutout;
    private final Vertices vertices;
    private final Class<?> renderer;

    SubmitGeometry(GameSymbols g, boolean old) throws ReflectiveOperationException {
        placement = new ModelPlacement(g);
        renderer = g.type(R + "SubmitNodeCollector$CustomGeometryRenderer");
        custom = g.method(R + "OrderedSubmitNodeCollector#submitCustomGeometry(" + GameSymbols.ref(STACK) + GameSymbols.ref(TYPE)
                + GameSymbols.ref(R + "SubmitNodeCollector$CustomGeometryRenderer") + ")V");
        translucent = g.staticMethod(TYPES + "#entityTranslucent(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        cutout = g.staticMethod(TYPES + "#entityCutoutNoCull(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        vertices = new Vertices(g, false);
    }

    /**
     * Submits every mesh with vertices; false when none was. layer is the render layer whose
     * model places the meshes, or null to draw in the pose as it stands.
     */
    boolean draw(Object layer, Object pose, Object collector, int lightCoords, List<WearableMesh> meshes) throws Throwable {
        return placement.draw(layer, pose, meshes, translucent, cutout,
                (type, quads) -> custom.invoke(collector, pose, type, renderer(quads, lightCoords)));
    }

    /** A custom geometry renderer writing the vertices. */
    private Object renderer(Batch batch, int lightCoords) {
        return Proxy.newProxyInstance(renderer.getClassLoader(), new Class<?>[] { renderer }, (proxy, method, args) -> {
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> "WearableGeometry";
                };
            }
            // render(pose, consumer): the pose places both the positions and the normals.
            vertices.write(args[1], args[0], args[0], batch, lightCoords);
            return null;
        });
    }

    /**
     * Writes a batch into a vertex consumer: position, colour, texture coordinates, overlay, light
     * and normal of each vertex, in the consumer's names of 26.x and 1.21.x or, given legacy, those
     * of 1.20.1, which also end each vertex. BufferedGeometry writes through it too.
     */
    static final class Vertices {
        private final MethodHandle vertex, color, uv, overlay, light, normal, end;
        private final int noOverlay;

        Vertices(GameSymbols g, boolean legacy) throws ReflectiveOperationException {
            String c = CONSUMER + "#", self = ")" + GameSymbols.ref(CONSUMER);
            String at = legacy ? "Lorg/joml/Matrix4f;" : GameSymbols.ref(POSE), turn = legacy ? "Lorg/joml/Matrix3f;" : GameSymbols.ref(POSE);
            vertex = g.method(c + (legacy ? "vertex(" : "addVertex(") + at + "FFF" + self);
            color = g.method(c + (legacy ? "color(I" : "setColor(I") + self);
            uv = g.method(c + (legacy ? "uv(FF" : "setUv(FF") + self);
            overlay = g.method(c + (legacy ? "overlayCoords(I" : "setOverlay(I") + self);
            light = g.method(c + (legacy ? "uv2(I" : "setLight(I") + self);
            normal = g.method(c + (legacy ? "normal(" : "setNormal(") + turn + "FFF" + self);
            end = legacy ? g.method(c + "endVertex()V") : null;
            noOverlay = (Integer) MemberBindings.call(g.staticField(R + "texture/OverlayTexture#NO_OVERLAY"));
        }

        /** Writes batch into out, the positions placed by position and the normals turned by turn. */
        void write(Object out, Object position, Object turn, Batch batch, int lightCoords) throws Throwable {
            float[] data = batch.data;
            for (int n = 0; n < batch.count; n++) {
                int i = n * Batch.STRIDE;
                Object v = vertex.invoke(out, position, data[i], data[i + 1], data[i + 2]);
                v = color.invoke(v, batch.colors[n]);
                v = uv.invoke(v, data[i + 6], data[i + 7]);
                v = overlay.invoke(v, noOverlay);
                v = light.invoke(v, lightCoords);
                v = normal.invoke(v, turn, data[i + 3], data[i + 4], data[i + 5]);
                if (end != null) end.invoke(v);
            }
        }
    }

    /** Vertices of one texture: eight floats (position, normal, u, v) and one ARGB colour each. */
    static final class Batch {
        static final int STRIDE = 8;
        float[] data = new float[64];
        int[] colors = new int[8];
        int count;

        void add(float x, float y, float z, float nx, float ny, float nz, float u, float v, int argb) {
            if (count == colors.length) {
                colors = Arrays.copyOf(colors, count * 2);
                data = Arrays.copyOf(data, count * 2 * STRIDE);
            }
            int i = count * STRIDE;
            data[i] = x; data[i + 1] = y; data[i + 2] = z;
            data[i + 3] = nx; data[i + 4] = ny; data[i + 5] = nz;
            data[i + 6] = u; data[i + 7] = v;
            colors[count++] = argb;
        }
    }

    /**
     * A mesh's vertices in blocks, moved by its offset and turned by its yaw, split into textured
     * and coloured quads by the flag of each quad's first vertex. BufferedGeometry draws the same
     * quads.
     */
    static final class Quads implements CosmeticGeometry.VertexSink {
        final Batch textured = new Batch(), plain = new Batch();
        private final float cos, sin, dx, dy, dz;
        private int corner;
        private boolean quadTextured;

        Quads(CosmeticGeometry geometry) {
            double yaw = Math.toRadians(geometry.yawDegrees());
            cos = (float) Math.cos(yaw);
            sin = (float) Math.sin(yaw);
            dx = geometry.offsetX();
            dy = geometry.offsetY();
            dz = geometry.offsetZ();
            geometry.emit(this);
        }

        @Override public void vertex(float x, float y, float z, float nx, float ny, float nz, float u, float v, int rgb, boolean textured) {
            if (corner++ % 4 == 0) quadTextured = textured;
            // Turned about the vertical axis, then moved; a sixteenth of a block per pixel.
            (quadTextured ? this.textured : plain).add((x * cos + z * sin + dx) / 16F, (y + dy) / 16F,
                    (-x * sin + z * cos + dz) / 16F, nx * cos + nz * sin, ny, -nx * sin + nz * cos, u, v, 0xFF000000 | rgb);
        }
    }
}
