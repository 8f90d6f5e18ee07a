/*
 * Gates a chat component method that takes pointer coordinates (for example the component
 * lookup under the mouse) on the "mouse" observer. At method entry the observer gets element 0
 * null, then the receiver, then every argument boxed; afterwards each argument is stored back from
 * its element, so the observer can move the pointer into the rows it projected, and a non-null
 * element 0 is returned at once as the method's result (a void method just returns). The code is
 * bracketed by "chat-mouse" markers.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class ChatMouseGate {
    static final String ID = "mouse";
    private static final String TAG = "chat-mouse";

    private ChatMouseGate() {
    }

    static void apply(MethodNode method, String owner, String session) {
        boolean instance = (method.access & Opcodes.ACC_STATIC) == 0;
        var args = Type.getArgumentTypes(method.desc);
        int first = instance ? 2 : 1;
        InsnList code = PatchCode.begin(session, TAG);
        PatchCode.open(code, session, ID, first + args.length);
        if (instance) PatchCode.put(code, 1, PatchCode.load(0, Type.getType(Object.class)));
        for (int i = 0; i < args.length; i++) {
            PatchCode.put(code, first + i, PatchCode.load(PatchCode.slot(method, i), args[i]));
        }
        PatchCode.observe(code);
        for (int i = 0; i < args.length; i++) {
            code.add(new InsnNode(Opcodes.DUP));
            PatchCode.get(code, first + i, args[i]);
            code.add(new VarInsnNode(args[i].getOpcode(Opcodes.ISTORE), PatchCode.slot(method, i)));
        }
        code.add(PatchCode.constant(0));
        code.add(new InsnNode(Opcodes.AALOAD));
        code.add(new InsnNode(Opcodes.DUP));
        var vanilla = new LabelNode();
        code.add(new JumpInsnNode(Opcodes.IFNULL, vanilla));
        var result = Type.getReturnType(method.desc);
        if (result.getSort() == Type.VOID) {
            code.add(new InsnNode(Opcodes.POP));
        } else {
            PatchCode.unbox(code, result);
        }
        code.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
        code.add(vanilla);
        code.add(PatchCode.entryFrame(owner, method, "java/lang/Object"));
        code.add(new InsnNode(Opcodes.POP));
        method.instructions.insert(PatchCode.end(code, session, TAG));
    }
}
