/*
 * Generates the render layer that puts wearables on avatars: a subclass of the game's RenderLayer,
 * defined by this loader, a child of the game's class loader so that it sees the game's classes.
 * Its constructor takes the renderer (the layer's parent) and a method handle; its submit hands
 * itself, the pose stack, the submit collector, the light and the render state to that handle,
 * typed (Object, Object, Object, int, Object) void, and draws nothing of its own. One loader
 * defines the class once, so each AvatarWearables uses a loader of its own.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Constructor;

import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;

/** Defines the generated wearable layer class. */
final class GeneratedLayer extends ClassLoader {
    private static final String NAME = "neutron/generated/WearableLayer";
    private static final String LAYER = "net/minecraft/client/renderer/entity/layers/RenderLayer";
    private static final String HANDLE = "java/lang/invoke/MethodHandle";
    private static final String DISPATCH = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;)V";

    GeneratedLayer(ClassLoader game) { super(game); }

    /** The generated class's constructor (renderer, handle). */
    Constructor<?> create(GameSymbols g) throws ReflectiveOperationException {
        String layer = g.className(LAYER);
        String init = LAYER + "#<init>(" + GameSymbols.ref("net/minecraft/client/renderer/entity/RenderLayerParent") + ")V";
        String submit = LAYER + "#submit(" + GameSymbols.ref("com/mojang/blaze3d/vertex/PoseStack")
                + GameSymbols.ref("net/minecraft/client/renderer/SubmitNodeCollector") + "I"
                + GameSymbols.ref("net/minecraft/client/renderer/entity/state/EntityRenderState") + "FF)V";
        String parent = g.descriptor(init);
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        out.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, NAME, null, layer, null);
        out.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "dispatch", "L" + HANDLE + ";", null, null).visitEnd();
        // (parent, handle): super(parent), then keep the handle.
        String constructor = "(" + parent.substring(1, parent.indexOf(')')) + "L" + HANDLE + ";)V";
        MethodVisitor code = out.visitMethod(Opcodes.ACC_PUBLIC, "<init>", constructor, null, null);
        code.visitCode();
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 1);
        code.visitMethodInsn(Opcodes.INVOKESPECIAL, layer, "<init>", parent, false);
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 2);
        code.visitFieldInsn(Opcodes.PUTFIELD, NAME, "dispatch", "L" + HANDLE + ";");
        code.visitInsn(Opcodes.RETURN);
        code.visitMaxs(0, 0);
        code.visitEnd();
        // submit(pose, collector, light, state, yaw, pitch): dispatch(this, pose, collector, light, state).
        code = out.visitMethod(Opcodes.ACC_PUBLIC, g.name(submit), g.descriptor(submit), null, null);
        code.visitCode();
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitFieldInsn(Opcodes.GETFIELD, NAME, "dispatch", "L" + HANDLE + ";");
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 1);
        code.visitVarInsn(Opcodes.ALOAD, 2);
        code.visitVarInsn(Opcodes.ILOAD, 3);
        code.visitVarInsn(Opcodes.ALOAD, 4);
        code.visitMethodInsn(Opcodes.INVOKEVIRTUAL, HANDLE, "invokeExact", DISPATCH, false);
        code.visitInsn(Opcodes.RETURN);
        code.visitMaxs(0, 0);
        code.visitEnd();
        out.visitEnd();
        byte[] bytes = out.toByteArray();
        Class<?> generated = defineClass(NAME.replace('/', '.'), bytes, 0, bytes.length);
        Type[] arguments = Type.getArgumentTypes(constructor);
        return generated.getConstructor(loadClass(arguments[0].getClassName()), MethodHandle.class);
    }
}
