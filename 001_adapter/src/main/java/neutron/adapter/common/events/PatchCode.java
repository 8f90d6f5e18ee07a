/*
 * Small bytecode pieces the site patches share: marker pairs (an LDC of "session/tag/start" or
 * ".../end" followed by POP) that bracket an insertion so ReticlePatch.remove can strip it, the
 * ModernEventBridgeV1.observe call, boxing and unboxing by type, local slots of arguments, and the
 * stack map frame in force before an instruction. The frame is found by running the method's
 * instructions, with the expanded frames the installer reads, through ASM's AnalyzerAdapter, and
 * is returned in the form a FrameNode takes (a long or double is one entry).
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Label;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.AnalyzerAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class PatchCode {
    static final String BRIDGE = "neutron/bridge/ModernEventBridgeV1";
    static final String OBSERVE = "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";

    private PatchCode() {
    }

    /** An LDC of text and a POP: does nothing at run time but marks a place. */
    static void marker(InsnList out, String text) {
        out.add(new LdcInsnNode(text));
        out.add(new InsnNode(Opcodes.POP));
    }

    /** A list opened by the start marker that ReticlePatch.remove(method, session, tag) finds. */
    static InsnList begin(String session, String tag) {
        var out = new InsnList();
        marker(out, session + "/" + tag + "/start");
        return out;
    }

    /** Closes a list opened by begin. */
    static InsnList end(InsnList out, String session, String tag) {
        marker(out, session + "/" + tag + "/end");
        return out;
    }

    /** Calls observe; the stack holds session, id and the values array. */
    static void observe(InsnList out) {
        out.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "observe", OBSERVE, false));
    }

    /**
     * Pushes session, id and a new array of size slots, with a copy of the array below them, so
     * the array is still on the stack after observe: [array, session, id, array].
     */
    static void open(InsnList out, String session, String id, int size) {
        out.add(new LdcInsnNode(session));
        out.add(new LdcInsnNode(id));
        out.add(constant(size));
        out.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        out.add(new InsnNode(Opcodes.DUP_X2));
    }

    /** Observes {null, values...} under session and id and leaves the array on the stack. */
    static void observe(InsnList out, String session, String id, InsnList... values) {
        open(out, session, id, 1 + values.length);
        for (int i = 0; i < values.length; i++) put(out, i + 1, values[i]);
        observe(out);
    }

    /**
     * [array] -> [], testing whether element 0 is Boolean.TRUE: IFNE jumps to target when it is,
     * IFEQ when it is not.
     */
    static void answeredTrue(InsnList out, int jump, LabelNode target) {
        out.add(constant(0));
        out.add(new InsnNode(Opcodes.AALOAD));
        isTrue(out, jump, target);
    }

    /** [value] -> [], as answeredTrue for a value already loaded. */
    static void isTrue(InsnList out, int jump, LabelNode target) {
        out.add(new InsnNode(Opcodes.ICONST_1));
        out.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf",
                "(Z)Ljava/lang/Boolean;", false));
        out.add(new InsnNode(Opcodes.SWAP));
        out.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "equals",
                "(Ljava/lang/Object;)Z", false));
        out.add(new JumpInsnNode(jump, target));
    }

    /**
     * Passes the value of this type on top of the stack to the observer as element 0, with each
     * extra value as the following elements, and leaves element 0 afterwards, unboxed to the same
     * type, in its place. Like every callback removed by HookPatch.removePriorCalls, the code
     * starts with the LDC pair of session and id and holds no labels, jumps or field reads.
     */
    static InsnList operand(String session, String id, Type type, InsnList... extras) {
        return operand(session, id, type, type, null, extras);
    }

    /**
     * As operand, with the value handed to the observer as type as (a float as a Double), and,
     * when source is not null, taken from the code source pushes instead of from the stack.
     */
    static InsnList operand(String session, String id, Type type, Type as, InsnList source,
            InsnList... extras) {
        boolean widen = !type.equals(as);
        var out = new InsnList();
        out.add(new LdcInsnNode(session));
        out.add(new LdcInsnNode(id));
        if (source != null) {
            out.add(source);
        } else {
            // [value, session, id] -> [session, id, value, session, id] -> [session, id, value].
            out.add(new InsnNode(type.getSize() == 2 ? Opcodes.DUP2_X2 : Opcodes.DUP2_X1));
            out.add(new InsnNode(Opcodes.POP2));
        }
        if (widen) out.add(new InsnNode(Opcodes.F2D));
        box(out, as);
        // [.., value] -> [.., array, array, 0, value] -> [.., array] after the store.
        out.add(constant(1 + extras.length));
        out.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        out.add(new InsnNode(Opcodes.DUP_X1));
        out.add(new InsnNode(Opcodes.SWAP));
        out.add(constant(0));
        out.add(new InsnNode(Opcodes.SWAP));
        out.add(new InsnNode(Opcodes.AASTORE));
        for (int i = 0; i < extras.length; i++) put(out, i + 1, extras[i]);
        // [session, id, array] -> [array, session, id, array], so the array outlives the call.
        out.add(new InsnNode(Opcodes.DUP_X2));
        observe(out);
        get(out, 0, as);
        if (widen) out.add(new InsnNode(Opcodes.D2F));
        return out;
    }

    /** Stores the value that code pushes into element index of the array on top of the stack. */
    static void put(InsnList out, int index, InsnList value) {
        out.add(new InsnNode(Opcodes.DUP));
        out.add(constant(index));
        out.add(value);
        out.add(new InsnNode(Opcodes.AASTORE));
    }

    /** Loads a local of this type, boxed. */
    static InsnList load(int slot, Type type) {
        var out = new InsnList();
        out.add(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), slot));
        box(out, type);
        return out;
    }

    /** Reads element index of the array on top of the stack (consuming it), unboxed to type. */
    static void get(InsnList out, int index, Type type) {
        out.add(constant(index));
        out.add(new InsnNode(Opcodes.AALOAD));
        unbox(out, type);
    }

    /** Pushes an int constant. */
    static AbstractInsnNode constant(int value) {
        return value >= -1 && value <= 5 ? new InsnNode(Opcodes.ICONST_0 + value)
                : new LdcInsnNode(value);
    }

    /** Boxes the value of this type on top of the stack; references stay as they are. */
    static void box(InsnList out, Type type) {
        var wrapper = wrapper(type);
        if (wrapper == null) return;
        out.add(new MethodInsnNode(Opcodes.INVOKESTATIC, wrapper, "valueOf",
                "(" + type.getDescriptor() + ")L" + wrapper + ";", false));
    }

    /**
     * Turns the Object on top of the stack into this type: a cast for references, a cast and the
     * unboxing call for primitives.
     */
    static void unbox(InsnList out, Type type) {
        var wrapper = wrapper(type);
        if (wrapper == null) {
            if (!type.getDescriptor().equals("Ljava/lang/Object;")) {
                out.add(new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName()));
            }
            return;
        }
        out.add(new TypeInsnNode(Opcodes.CHECKCAST, wrapper));
        out.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, wrapper, type.getClassName() + "Value",
                "()" + type.getDescriptor(), false));
    }

    /** The wrapper class of a primitive type, or null for references. */
    static String wrapper(Type type) {
        return switch (type.getSort()) {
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
    }

    /** The local slot of argument index of the method (the receiver counts as slot 0). */
    static int slot(MethodNode method, int index) {
        int slot = (method.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
        var args = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < index; i++) slot += args[i].getSize();
        return slot;
    }

    /** The frame at method entry: the receiver (as owner) and the parameters, empty stack. */
    static FrameNode entryFrame(String owner, MethodNode method, Object... stack) {
        var locals = new ArrayList<Object>();
        if ((method.access & Opcodes.ACC_STATIC) == 0) locals.add(owner);
        for (var type : Type.getArgumentTypes(method.desc)) locals.add(frameType(type));
        return new FrameNode(Opcodes.F_NEW, locals.size(), locals.toArray(), stack.length, stack);
    }

    /** How a frame lists a value of this type. */
    static Object frameType(Type type) {
        return switch (type.getSort()) {
            case Type.FLOAT -> Opcodes.FLOAT;
            case Type.LONG -> Opcodes.LONG;
            case Type.DOUBLE -> Opcodes.DOUBLE;
            case Type.OBJECT, Type.ARRAY -> type.getInternalName();
            default -> Opcodes.INTEGER;
        };
    }

    /**
     * The frame in force just before target: locals and stack as a FrameNode lists them. Throws
     * when target is not reached by the method's normal flow.
     */
    static FrameNode frameBefore(String owner, MethodNode method, AbstractInsnNode target) {
        var analyzer = new AnalyzerAdapter(owner, method.access, method.name, method.desc, null);
        for (var insn : method.instructions) {
            if (insn == target) {
                if (analyzer.locals == null) throw new IllegalArgumentException("unreachable site");
                var locals = compact(method, analyzer.locals);
                var stack = compact(method, analyzer.stack);
                return new FrameNode(Opcodes.F_NEW, locals.size(), locals.toArray(), stack.size(),
                        stack.toArray());
            }
            insn.accept(analyzer);
        }
        throw new IllegalArgumentException("site not in method");
    }

    /** A copy of the frame with these stack entries: the entries below and the values given. */
    static FrameNode withStack(FrameNode frame, int keep, Object... top) {
        var stack = new ArrayList<Object>(frame.stack.subList(0, keep));
        stack.addAll(List.of(top));
        return new FrameNode(Opcodes.F_NEW, frame.local.size(), frame.local.toArray(),
                stack.size(), stack.toArray());
    }

    /**
     * AnalyzerAdapter lists a long or double as two entries (the value, then TOP) and an
     * uninitialized value as the Label of its NEW; frames take one entry and the LabelNode.
     */
    private static List<Object> compact(MethodNode method, List<Object> values) {
        var out = new ArrayList<Object>();
        for (int i = 0; i < values.size(); i++) {
            var value = values.get(i);
            if (value instanceof Label label) value = labelNode(method, label);
            out.add(value);
            if (Opcodes.LONG.equals(value) || Opcodes.DOUBLE.equals(value)) i++;
        }
        return out;
    }

    private static LabelNode labelNode(MethodNode method, Label label) {
        for (var insn : method.instructions) {
            if (insn instanceof LabelNode node && node.getLabel() == label) return node;
        }
        throw new IllegalArgumentException("unknown label");
    }
}
