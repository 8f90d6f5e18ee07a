/*
 * Draws wearable meshes straight into the game's buffer source, the older renderer of 1.20.1 and
 * 1.21.4, which has no submit collector. Meshes are placed by ModelPlacement and split into
 * SubmitGeometry's quads, as SubmitGeometry does. Each batch of quads is written into the buffer
 * source's consumer for its render type (entity translucent or cutout, with the mesh texture or
 * the white one), lit by the light passed in and without overlay. 1.21.4 hands the consumer the
 * pose itself; 1.20.1 hands it the pose's position and normal matrices and ends each vertex.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.NameResolver;
import neutron.spi.port.CosmeticGeometry;

/** Draws wearable meshes into the buffer source of the older renderer. */
public final class BufferedGeometry {
    private static final String R = "net/minecraft/client/renderer/";
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack", POSE = STACK + "$Pose";
    private static final String CONSUMER = "com/mojang/blaze3d/vertex/VertexConsumer";
    private static final String TYPE = R + "RenderType", ID = "net/minecraft/resources/ResourceLocation";
    private final boolean live;
    private final ModelPlacement placement;
    private final MethodHandle last, buffer, translucent, cutout;
    private final MethodHandle vertex, color, uv, overlay, light, normal, matrix, normals, end;
    private final int noOverlay;

    /** Binds the draw for 1.20.1 or 1.21.4; any other release is refused. */
    public BufferedGeometry(String release, NameResolver names, ClassLoader game) throws ReflectiveOperationException {
        if (!release.equals("1.20.1") && !release.equals("1.21.4")) throw new IllegalArgumentException("Unsupported buffered pipeline " + release);
        live = release.equals("1.20.1");
        GameSymbols g = new GameSymbols(names, game);
        placement = new ModelPlacement(g);
        last = g.method(STACK + "#last()" + GameSymbols.ref(POSE));
        buffer = g.method(R + "MultiBufferSource#getBuffer(" + GameSymbols.ref(TYPE) + ")" + GameSymbols.ref(CONSUMER));
        translucent = g.staticMethod(TYPE + "#entityTranslucent(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        cutout = g.staticMethod(TYPE + "#entityCutoutNoCull(" + GameSymbols.ref(ID) + ")" + GameSymbols.ref(TYPE));
        String c = CONSUMER + "#", self = ")" + GameSymbols.ref(CONSUMER);
        String at = live ? "Lorg/joml/Matrix4f;" : GameSymbols.ref(POSE), turn = live ? "Lorg/joml/Matrix3f;" : GameSymbols.ref(POSE);
        vertex = g.method(c + (live ? "vertex(" : "addVertex(") + at + "FFF" + self);
        color = g.method(c + (live ? "color(I" : "setColor(I") + self);
        uv = g.method(c + (live ? "uv(FF" : "setUv(FF") + self);
        overlay = g.method(c + (live ? "overlayCoords(I" : "setOverlay(I") + self);
        light = g.method(c + (live ? "uv2(I" : "setLight(I") + self);
        normal = g.method(c + (live ? "normal(" : "setNormal(") + turn + "FFF" + self);
        matrix = live ? g.method(POSE + "#pose()Lorg/joml/Matrix4f;") : null;
        normals = live ? g.method(POSE + "#normal()Lorg/joml/Matrix3f;") : null;
        end = live ? g.method(c + "endVertex()V") : null;
        noOverlay = (Integer) MemberBindings.call(g.staticField(R + "texture/OverlayTexture#NO_OVERLAY"));
    }

    /**
     * Draws every mesh with vertices into buffers; false when none was. layer is the render layer
     * whose model places the meshes, or null to draw in the pose as it stands.
     */
    public boolean draw(Object layer, Object pose, Object buffers, int lightCoords, List<WearableMesh> meshes) throws Throwable {
        Object model = placement.model(layer);
        boolean drew = false;
        for (WearableMesh mesh : meshes) {
            CosmeticGeometry geometry = mesh.geometry();
            if (geometry.vertices() == 0) continue;
            SubmitGeometry.Quads quads = new SubmitGeometry.Quads(geometry);
            placement.push(pose);
            try {
                placement.place(model, geometry.part(), pose);
                Object at = last.invoke(pose);
                if (quads.textured.count > 0) {
                    Object type = (mesh.translucent() ? translucent : cutout).invoke(mesh.texture());
                    write(buffer.invoke(buffers, type), at, quads.textured, lightCoords);
                }
                if (quads.plain.count > 0) write(buffer.invoke(buffers, cutout.invoke(mesh.white())), at, quads.plain, lightCoords);
            } finally {
                placement.pop(pose);
            }
            drew = true;
        }
        return drew;
    }

    /** Position, colour, texture coordinates, overlay, light and normal of each vertex. */
    private void write(Object out, Object at, SubmitGeometry.Batch batch, int lightCoords) throws Throwable {
        Object position = live ? matrix.invoke(at) : at, turn = live ? normals.invoke(at) : at;
        float[] data = batch.data;
        for (int n = 0; n < batch.count; n++) {
            int i = n * SubmitGeometry.Batch.STRIDE;
            Object v = vertex.invoke(out, position, data[i], data[i + 1], data[i + 2]);
            v = color.invoke(v, batch.colors[n]);
            v = uv.invoke(v, data[i + 6], data[i + 7]);
            v = overlay.invoke(v, noOverlay);
            v = light.invoke(v, lightCoords);
            v = normal.invoke(v, turn, data[i + 3], data[i + 4], data[i + 5]);
            if (live) end.invoke(v);
        }
    }
}
