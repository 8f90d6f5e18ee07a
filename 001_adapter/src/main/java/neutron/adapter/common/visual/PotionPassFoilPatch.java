/*
 * The pass-through variant of the potion glint hook: rather than a call inside the method, the
 * method's own boolean answer passes through neutron.bridge.PotionFoilRelay.foil at every return,
 * with the item stack and the method's receiver (null in a static method). The operand names the
 * item stack class: the stack is the receiver when the patched class is that class, and otherwise
 * the method's first argument of that type, which is why the class is needed.
 */
package neutron.adapter.common.visual;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class PotionPassFoilPatch {
    private PotionPassFoilPatch() {
    }

    /** Fails when the method does not return a boolean, has no stack, or never returns. */
    static void apply(ClassNode owner, MethodNode m, NameResolver r, String operand, long scope) {
        String stack = r.className(operand);
        boolean instance = (m.access & Opcodes.ACC_STATIC) == 0;
        require(Type.getReturnType(m.desc).equals(Type.BOOLEAN_TYPE), m);
        int slot = instance && owner.name.equals(stack) ? 0 : -1;
        int next = instance ? 1 : 0;
        for (Type argument : Type.getArgumentTypes(m.desc)) {
            if (slot < 0 && argument.getSort() == Type.OBJECT && argument.getInternalName().equals(stack)) slot = next;
            next += argument.getSize();
        }
        require(slot >= 0, m);
        int returns = 0;
        for (AbstractInsnNode insn : m.instructions.toArray()) {
            if (insn.getOpcode() != Opcodes.IRETURN) continue;
            InsnList code = new InsnList();
            code.add(new VarInsnNode(Opcodes.ALOAD, slot));
            code.add(instance ? new VarInsnNode(Opcodes.ALOAD, 0) : new InsnNode(Opcodes.ACONST_NULL));
            code.add(new LdcInsnNode(scope));
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/PotionFoilRelay", "foil",
                    "(ZLjava/lang/Object;Ljava/lang/Object;J)Z", false));
            m.instructions.insertBefore(insn, code);
            returns++;
        }
        require(returns > 0, m);
    }

    private static void require(boolean valid, MethodNode m) {
        if (!valid) throw new IllegalArgumentException("Unexpected potion glint shape: " + m.name + m.desc);
    }
}
