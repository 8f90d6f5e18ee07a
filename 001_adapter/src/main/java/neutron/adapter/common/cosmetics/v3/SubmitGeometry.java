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
    private final MethodHandle vertex, color, uv, overlay, light, normal;
    private final Class<?> renderer;
    private final int noOverlay;

    SubmitGeometry(GameSymbols g, boolean old) throws ReflectiveOperationException {
        placement = new ModelPlacement(g);
        renderer = g.type(R + "SubmitNodeCollector$CustomGeometryRenderer");
        custom = g.method(R + "OrderedSubmitNodeCollector#submitCustomGeometry(" + GameSymbols.ref(STACK) + GameSymbols.ref(TYPE)
                + GameSymbols.ref(R + "SubmitNodeCollector$CustomGeometryRenderer") + ")V");
        translucent = g.staticMethod(TYPES + "#entityTranslucent(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        cutout = g.staticMethod(TYPES + "#entityCutoutNoCull(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        String c = CONSUMER + "#", self = ")" + GameSymbols.ref(CONSUMER);
        vertex = g.method(c + "addVertex(" + GameSymbols.ref(POSE) + "FFF" + self);
        color = g.method(c + "setColor(I" + self);
        uv = g.method(c + "setUv(FF" + self);
        overlay = g.method(c + "setOverlay(I" + self);
        light = g.method(c + "setLight(I" + self);
        normal = g.method(c + "setNormal(" + GameSymbols.ref(POSE) + "FFF" + self);
        noOverlay = (Integer) MemberBindings.call(g.staticField(R + "texture/OverlayTexture#NO_OVERLAY"));
    }

    /**
     * Submits every mesh with vertices; false when none was. layer is the render layer whose
     * model places the meshes, or null to draw in the pose as it stands.
     */
    boolean draw(Object layer, Object pose, Object collector, int lightCoords, List<WearableMesh> meshes) throws Throwable {
        Object model = placement.model(layer);
        boolean drew = false;
        for (WearableMesh mesh : meshes) {
            CosmeticGeometry geometry = mesh.geometry();
            if (geometry.vertices() == 0) continue;
            Quads quads = new Quads(geometry);
            placement.push(pose);
            try {
                placement.place(model, geometry.part(), pose);
                if (quads.textured.count > 0) {
                    Object type = (mesh.translucent() ? translucent : cutout).invoke(mesh.texture());
                    custom.invoke(collector, pose, type, renderer(quads.textured, lightCoords));
                }
                if (quads.plain.count > 0) custom.invoke(collector, pose, cutout.invoke(mesh.white()), renderer(quads.plain, lightCoords));
            } finally {
                placement.pop(pose);
            }
            drew = true;
        }
        return drew;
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
            // render(pose, consumer): position, normal and texture coordinates per vertex.
            Object at = args[0], out = args[1];
            float[] data = batch.data;
            for (int n = 0; n < batch.count; n++) {
                int i = n * Batch.STRIDE;
                Object v = vertex.invoke(out, at, data[i], data[i + 1], data[i + 2]);
                v = color.invoke(v, batch.colors[n]);
                v = uv.invoke(v, data[i + 6], data[i + 7]);
                v = overlay.invoke(v, noOverlay);
                v = light.invoke(v, lightCoords);
                normal.invoke(v, at, data[i + 3], data[i + 4], data[i + 5]);
            }
            return null;
        });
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
