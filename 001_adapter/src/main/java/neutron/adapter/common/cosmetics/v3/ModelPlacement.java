/*
 * Places wearable meshes on the player model for both wearable draws (SubmitGeometry and
 * BufferedGeometry): with a render layer, the layer's parent model moves the pose stack onto the
 * mesh's body part (head, body, arms, legs); without one (first person) the pose stays as the
 * caller set it. Each mesh with vertices is split into SubmitGeometry's quads, placed, and its
 * textured and its coloured quads handed to the draw between push and pop.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import neutron.spi.port.CosmeticGeometry;

/** Moves the pose stack onto each mesh's body part and draws the mesh there. */
final class ModelPlacement {
    private static final String STACK = "com/mojang/blaze3d/vertex/PoseStack";
    private static final String MODEL = "net/minecraft/client/model/HumanoidModel";
    private final MethodHandle parent, translate, push, pop;
    private final Class<?> humanoid;
    private final Map<CosmeticGeometry.Part, MethodHandle> parts = new EnumMap<>(CosmeticGeometry.Part.class);

    ModelPlacement(GameSymbols g) throws ReflectiveOperationException {
        parent = g.method("net/minecraft/client/renderer/entity/layers/RenderLayer#getParentModel()" + GameSymbols.ref("net/minecraft/client/model/EntityModel"));
        humanoid = g.type(MODEL);
        String[] fields = { "head", "body", "leftArm", "rightArm", "leftLeg", "rightLeg" };
        for (CosmeticGeometry.Part part : CosmeticGeometry.Part.values()) parts.put(part, g.field(MODEL + "#" + fields[part.ordinal()]));
        translate = g.method("net/minecraft/client/model/geom/ModelPart#translateAndRotate(" + GameSymbols.ref(STACK) + ")V");
        push = g.method(STACK + "#pushPose()V");
        pop = g.method(STACK + "#popPose()V");
    }

    /** Draws one batch of a placed mesh's quads with its render type. */
    interface Draw {
        void draw(Object type, SubmitGeometry.Batch quads) throws Throwable;
    }

    /**
     * Places every mesh with vertices and hands draw its textured quads, with the render type
     * translucent or cutout gives for the mesh texture, and its coloured ones, with cutout's for
     * the white texture; false when no mesh had vertices. layer is the render layer whose model
     * places the meshes, or null to draw in the pose as it stands.
     */
    boolean draw(Object layer, Object pose, List<WearableMesh> meshes, MethodHandle translucent, MethodHandle cutout,
                 Draw draw) throws Throwable {
        Object model = layer == null ? null : parent.invoke(layer);
        boolean drew = false;
        for (WearableMesh mesh : meshes) {
            CosmeticGeometry geometry = mesh.geometry();
            if (geometry.vertices() == 0) continue;
            SubmitGeometry.Quads quads = new SubmitGeometry.Quads(geometry);
            push.invoke(pose);
            try {
                if (humanoid.isInstance(model)) translate.invoke(parts.get(geometry.part()).invoke(model), pose);
                if (quads.textured.count > 0) draw.draw((mesh.translucent() ? translucent : cutout).invoke(mesh.texture()), quads.textured);
                if (quads.plain.count > 0) draw.draw(cutout.invoke(mesh.white()), quads.plain);
            } finally {
                pop.invoke(pose);
            }
            drew = true;
        }
        return drew;
    }
}
