/*
 * Draws wearable meshes straight into the game's buffer source, the older renderer of 1.20.1 and
 * 1.21.4, which has no submit collector. Meshes are placed by ModelPlacement and split into
 * SubmitGeometry's quads, as SubmitGeometry does. Each batch of quads is written by SubmitGeometry's
 * vertex writer into the buffer source's consumer for its render type (entity translucent or
 * cutout, with the mesh texture or the white one), lit by the light passed in and without overlay.
 * 1.21.4 hands the consumer the pose itself; 1.20.1 hands it the pose's position and normal
 * matrices and ends each vertex.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.spi.NameResolver;

/** Draws wearable meshes into the buffer source of the older renderer. */
public final class BufferedGeometry {
    private static final String R = "net/minecraft/client/renderer/";
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack", POSE = STACK + "$Pose";
    private static final String CONSUMER = "com/mojang/blaze3d/vertex/VertexConsumer";
    private static final String TYPE = R + "RenderType", ID = "net/minecraft/resources/ResourceLocation";
    private final boolean live;
    private final ModelPlacement placement;
    private final SubmitGeometry.Vertices vertices;
    private final MethodHandle last, buffer, translucent, cutout, matrix, normals;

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
        vertices = new SubmitGeometry.Vertices(g, live);
        matrix = live ? g.method(POSE + "#pose()Lorg/joml/Matrix4f;") : null;
        normals = live ? g.method(POSE + "#normal()Lorg/joml/Matrix3f;") : null;
    }

    /**
     * Draws every mesh with vertices into buffers; false when none was. layer is the render layer
     * whose model places the meshes, or null to draw in the pose as it stands.
     */
    public boolean draw(Object layer, Object pose, Object buffers, int lightCoords, List<WearableMesh> meshes) throws Throwable {
        return placement.draw(layer, pose, meshes, translucent, cutout, (type, quads) -> {
            Object at = last.invoke(pose);
            vertices.write(buffer.invoke(buffers, type), live ? matrix.invoke(at) : at, live ? normals.invoke(at) : at,
                    quads, lightCoords);
        });
    }
}
