/*
 * Places wearable meshes on the player model for both wearable draws (SubmitGeometry and
 * BufferedGeometry): with a render layer, the layer's parent model moves the pose stack onto the
 * mesh's body part (head, body, arms, legs); without one (first person) the pose stays as the
 * caller set it. Each mesh is placed and drawn between push and pop.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.util.EnumMap;
import java.util.Map;

import neutron.spi.port.CosmeticGeometry;

/** Moves the pose stack onto a mesh's body part. */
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

    /** The model a layer draws on; null without a layer. */
    Object model(Object layer) throws Throwable { return layer == null ? null : parent.invoke(layer); }

    void push(Object pose) throws Throwable { push.invoke(pose); }

    /** Moves pose onto the part of model, if it is a humanoid model. */
    void place(Object model, CosmeticGeometry.Part part, Object pose) throws Throwable {
        if (humanoid.isInstance(model)) translate.invoke(parts.get(part).invoke(model), pose);
    }

    void pop(Object pose) throws Throwable { pop.invoke(pose); }
}
