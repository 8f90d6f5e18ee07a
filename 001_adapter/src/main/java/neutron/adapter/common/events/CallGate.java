/*
 * Lets an observer take over one call in a method. Before the call its receiver and arguments are
 * stored into fresh locals, the values built from those locals go to ModernEventBridgeV1.observe
 * (element 0 starts null), and the call runs only when the observer did not leave Boolean.TRUE in
 * element 0, with the same operands or, where asked, the arguments the observer replaced; a
 * skipped call leaves zero or null as its result. The code before and the code after the call are
 * each bracketed by markers of the given tag, so ReticlePatch.remove takes both out and leaves the
 * call itself in place. The two new branch targets get frames from the state the method has just
 * before the call.
 */
package neutron.adapter.common.events;

import java.util.function.Function;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class CallGate {
    private CallGate() {
    }

    /**
     * values receives the local slots of the receiver (absent for a static call) and then of
     * each argument, and returns the code of elements 1 onwards. With back at 1 or more, the
     * call's arguments are read back from elements back, back + 1, ... after the observer ran, so
     * it can change them; -1 keeps them.
     */
    static void apply(String owner, MethodNode method, MethodInsnNode call, String session,
            String tag, String id, int back, Function<int[], InsnList[]> values) {
        var state = PatchCode.frameBefore(owner, method, call);
        boolean receiver = call.getOpcode() != Opcodes.INVOKESTATIC;
        var args = Type.getArgumentTypes(call.desc);
        var types = new Type[args.length + (receiver ? 1 : 0)];
        if (receiver) types[0] = Type.getObjectType(call.owner);
        System.arraycopy(args, 0, types, receiver ? 1 : 0, args.length);
        var slots = new int[types.length];
        int next = method.maxLocals;
        for (int i = 0; i < types.length; i++) {
            slots[i] = next;
            next += types[i].getSize();
        }
        method.maxLocals = next;

        var before = PatchCode.begin(session, tag);
        for (int i = types.length - 1; i >= 0; i--) {
            before.add(new VarInsnNode(types[i].getOpcode(Opcodes.ISTORE), slots[i]));
        }
        var elements = values.apply(slots);
        PatchCode.open(before, session, id, 1 + elements.length);
        for (int i = 0; i < elements.length; i++) PatchCode.put(before, i + 1, elements[i]);
        PatchCode.observe(before);
        int first = receiver ? 1 : 0;
        for (int i = 0; back > 0 && i < args.length; i++) {
            before.add(new InsnNode(Opcodes.DUP));
            PatchCode.get(before, back + i, args[i]);
            before.add(new VarInsnNode(args[i].getOpcode(Opcodes.ISTORE), slots[first + i]));
        }
        var result = Type.getReturnType(call.desc);
        boolean value = result.getSort() != Type.VOID;
        var join = new LabelNode();
        // A skipped void call goes straight to the join; one with a result first pushes zero.
        var skip = value ? new LabelNode() : join;
        PatchCode.answeredTrue(before, Opcodes.IFNE, skip);
        for (int i = 0; i < types.length; i++) {
            before.add(new VarInsnNode(types[i].getOpcode(Opcodes.ILOAD), slots[i]));
        }
        method.instructions.insertBefore(call, PatchCode.end(before, session, tag));

        int keep = state.stack.size() - types.length;
        var after = PatchCode.begin(session, tag);
        if (value) {
            after.add(new JumpInsnNode(Opcodes.GOTO, join));
            after.add(skip);
            after.add(PatchCode.withStack(state, keep));
            after.add(new InsnNode(switch (result.getSort()) {
                case Type.FLOAT -> Opcodes.FCONST_0;
                case Type.LONG -> Opcodes.LCONST_0;
                case Type.DOUBLE -> Opcodes.DCONST_0;
                case Type.OBJECT, Type.ARRAY -> Opcodes.ACONST_NULL;
                default -> Opcodes.ICONST_0;
            }));
        }
        after.add(join);
        FrameNode joined = value ? PatchCode.withStack(state, keep, PatchCode.frameType(result))
                : PatchCode.withStack(state, keep);
        after.add(joined);
        method.instructions.insert(call, PatchCode.end(after, session, tag));
    }
}
