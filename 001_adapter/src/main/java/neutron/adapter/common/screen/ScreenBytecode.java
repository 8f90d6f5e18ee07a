/*
 * Writes the class file of neutron.generated.ModernScreen, the Screen subclass ModernScreenFactory
 * defines. Its public constructor takes the title Component and a WeakReference to the factory's
 * receiver (a BiPredicate<Object, Object[]>) and calls Screen's title constructor. Each method of
 * the profile's overrides builds an Object[] of the event name followed by its values (each
 * parameter boxed, or unpacked through the profile's getters), and hands this screen and that array
 * to the receiver. When the receiver reports the event handled, the method returns at once (true
 * for a boolean method); when it does not, or the receiver is gone, Screen's own method runs.
 * Names come from the NameResolver, so the class links against the running game's names.
 */
package neutron.adapter.common.screen;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Label;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.spi.NameResolver;

/** The generated screen's bytecode. */
final class ScreenBytecode {
    static final String NAME = "neutron/generated/ModernScreen";
    private static final String SCREEN = "net/minecraft/client/gui/screens/Screen";
    private static final String TITLE = SCREEN + "#<init>(Lnet/minecraft/network/chat/Component;)V";
    private static final String REFERENCE = "java/lang/ref/WeakReference";
    private static final String RECEIVER = "neutron$receiver";
    private static final String DISPATCH = "neutron$dispatch";
    private static final String DISPATCH_TYPE = "([Ljava/lang/Object;)Z";

    private ScreenBytecode() {}

    static byte[] generate(ScreenProfile profile, NameResolver names) {
        String screen = names.className(SCREEN);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, NAME, null, screen, null);
        writer.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, RECEIVER,
                "L" + REFERENCE + ";", null, null).visitEnd();
        constructor(writer, screen, names.descriptor(TITLE));
        dispatch(writer);
        for (ScreenProfile.Target target : profile.overrides) {
            override(writer, screen, target, profile.getters(target.event()), names);
        }
        writer.visitEnd();
        return writer.toByteArray();
    }

    private static void constructor(ClassWriter writer, String screen, String title) {
        Type component = Type.getArgumentTypes(title)[0];
        MethodVisitor code = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
                "(" + component.getDescriptor() + "L" + REFERENCE + ";)V", null, null);
        code.visitCode();
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 1);
        code.visitMethodInsn(Opcodes.INVOKESPECIAL, screen, "<init>", title, false);
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 2);
        code.visitFieldInsn(Opcodes.PUTFIELD, NAME, RECEIVER, "L" + REFERENCE + ";");
        code.visitInsn(Opcodes.RETURN);
        code.visitMaxs(0, 0);
        code.visitEnd();
    }

    /** private boolean dispatch(Object[] args): the receiver's answer, false once it is gone. */
    private static void dispatch(ClassWriter writer) {
        MethodVisitor code = writer.visitMethod(Opcodes.ACC_PRIVATE, DISPATCH, DISPATCH_TYPE,
                null, null);
        code.visitCode();
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitFieldInsn(Opcodes.GETFIELD, NAME, RECEIVER, "L" + REFERENCE + ";");
        code.visitMethodInsn(Opcodes.INVOKEVIRTUAL, REFERENCE, "get", "()Ljava/lang/Object;",
                false);
        code.visitInsn(Opcodes.DUP);
        Label gone = new Label();
        code.visitJumpInsn(Opcodes.IFNULL, gone);
        code.visitTypeInsn(Opcodes.CHECKCAST, "java/util/function/BiPredicate");
        code.visitVarInsn(Opcodes.ALOAD, 0);
        code.visitVarInsn(Opcodes.ALOAD, 1);
        code.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/function/BiPredicate", "test",
                "(Ljava/lang/Object;Ljava/lang/Object;)Z", true);
        code.visitInsn(Opcodes.IRETURN);
        code.visitLabel(gone);
        code.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Object"});
        code.visitInsn(Opcodes.POP);
        code.visitInsn(Opcodes.ICONST_0);
        code.visitInsn(Opcodes.IRETURN);
        code.visitMaxs(0, 0);
        code.visitEnd();
    }

    /** A value pushed into the event array: a parameter, or a getter applied to one. */
    private record Value(int parameter, String getter) {}

    private static void override(ClassWriter writer, String screen, ScreenProfile.Target target,
            List<String> getters, NameResolver names) {
        String symbol = target.symbol();
        String name = names.memberName(symbol);
        String descriptor = names.descriptor(symbol);
        Type[] symbolic = Type.getArgumentTypes(symbol.substring(symbol.indexOf('(')));
        Type[] parameters = Type.getArgumentTypes(descriptor);
        Type result = Type.getReturnType(descriptor);
        int[] slots = new int[parameters.length];
        var values = new ArrayList<Value>();
        for (int i = 0, slot = 1; i < parameters.length; slot += parameters[i].getSize(), i++) {
            slots[i] = slot;
            // Getters are matched to a parameter by its type as the symbols write it.
            var owned = new ArrayList<String>();
            if (symbolic[i].getSort() == Type.OBJECT) {
                for (String getter : getters) {
                    if (getter.startsWith(symbolic[i].getInternalName() + "#")) owned.add(getter);
                }
            }
            if (owned.isEmpty() || target.keepsSource()) values.add(new Value(i, null));
            for (String getter : owned) values.add(new Value(i, getter));
        }
        MethodVisitor code = writer.visitMethod(Opcodes.ACC_PUBLIC, name, descriptor, null, null);
        code.visitCode();
        code.visitVarInsn(Opcodes.ALOAD, 0);
        push(code, values.size() + 1);
        code.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
        code.visitInsn(Opcodes.DUP);
        push(code, 0);
        code.visitLdcInsn(target.event());
        code.visitInsn(Opcodes.AASTORE);
        for (int index = 0; index < values.size(); index++) {
            Value value = values.get(index);
            Type parameter = parameters[value.parameter()];
            code.visitInsn(Opcodes.DUP);
            push(code, index + 1);
            code.visitVarInsn(parameter.getOpcode(Opcodes.ILOAD), slots[value.parameter()]);
            if (value.getter() == null) {
                box(code, parameter);
            } else {
                String getter = names.descriptor(value.getter());
                code.visitMethodInsn(Opcodes.INVOKEVIRTUAL, names.owner(value.getter()),
                        names.memberName(value.getter()), getter, false);
                box(code, Type.getReturnType(getter));
            }
            code.visitInsn(Opcodes.AASTORE);
        }
        code.visitMethodInsn(Opcodes.INVOKESPECIAL, NAME, DISPATCH, DISPATCH_TYPE, false);
        Label unhandled = new Label();
        code.visitJumpInsn(Opcodes.IFEQ, unhandled);
        if (result.getSort() == Type.BOOLEAN) {
            code.visitInsn(Opcodes.ICONST_1);
            code.visitInsn(Opcodes.IRETURN);
        } else if (result.getSort() == Type.VOID) {
            code.visitInsn(Opcodes.RETURN);
        } else {
            throw new IllegalArgumentException("Cannot report " + symbol + " as handled");
        }
        // Only the parameters are live here, as on entry.
        code.visitLabel(unhandled);
        code.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        code.visitVarInsn(Opcodes.ALOAD, 0);
        for (int i = 0; i < parameters.length; i++) {
            code.visitVarInsn(parameters[i].getOpcode(Opcodes.ILOAD), slots[i]);
        }
        code.visitMethodInsn(Opcodes.INVOKESPECIAL, screen, name, descriptor, false);
        code.visitInsn(result.getOpcode(Opcodes.IRETURN));
        code.visitMaxs(0, 0);
        code.visitEnd();
    }

    private static void push(MethodVisitor code, int value) {
        code.visitIntInsn(Opcodes.BIPUSH, value);
    }

    /** Boxes the primitive on top of the stack; references stay as they are. */
    private static void box(MethodVisitor code, Type type) {
        String boxed = switch (type.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.CHAR -> "java/lang/Character";
            case Type.BYTE -> "java/lang/Byte";
            case Type.SHORT -> "java/lang/Short";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.LONG -> "java/lang/Long";
            case Type.DOUBLE -> "java/lang/Double";
            default -> null;
        };
        if (boxed != null) {
            code.visitMethodInsn(Opcodes.INVOKESTATIC, boxed, "valueOf",
                    "(" + type.getDescriptor() + ")L" + boxed + ";", false);
        }
    }
}
