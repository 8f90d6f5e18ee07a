/*
 * The callbacks of the name presentation sites. A font argument site hands the hooked Font
 * method's first argument (the text) to the observer at entry and stores element 0 back into it; a
 * skin result site hands the value being returned to the observer, with the receiver as element 1,
 * and returns element 0 instead.
 * observeValue is the shared tail NametagHooks also emits: with session, id and a boxed value on
 * the stack it adds the given locals as the next elements, calls ModernEventBridgeV1.observe and
 * leaves element 0 on the stack.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.VarInsnNode;

final class NamePresentationPatch {
    private static final Type OBJECT = Type.getType(Object.class);

    private NamePresentationPatch() {
    }

    static InsnList emit(HookSpec spec, String descriptor, String session) {
        if (spec.site() == HookSpec.Site.SKIN_RESULT) {
            return PatchCode.operand(session, spec.id(), Type.getReturnType(descriptor),
                    PatchCode.load(0, OBJECT));
        }
        var text = Type.getArgumentTypes(descriptor)[0];
        var load = new InsnList();
        load.add(new VarInsnNode(Opcodes.ALOAD, 1));
        var out = PatchCode.operand(session, spec.id(), text, text, load);
        out.add(new VarInsnNode(Opcodes.ASTORE, 1));
        return out;
    }

    /**
     * [session, id, value] -> [element 0]. entity and point are reference locals, height a float
     * local; -1 leaves one out, so the array holds the value and then those present, in that
     * order.
     */
    static void observeValue(InstructionAdapter out, int entity, int height, int point) {
        int size = 1 + (entity >= 0 ? 1 : 0) + (height >= 0 ? 1 : 0) + (point >= 0 ? 1 : 0);
        out.iconst(size);
        out.newarray(OBJECT);
        // [session, id, value, array] -> [session, id, array, array, 0, value] -> stored.
        out.dupX1();
        out.swap();
        out.iconst(0);
        out.swap();
        out.astore(OBJECT);
        int index = 1;
        int[] slots = {entity, height, point};
        for (int i = 0; i < slots.length; i++) {
            int slot = slots[i];
            if (slot < 0) continue;
            out.dup();
            out.iconst(index++);
            if (i == 1) {
                out.load(slot, Type.FLOAT_TYPE);
                out.invokestatic("java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false);
            } else {
                out.load(slot, OBJECT);
            }
            out.astore(OBJECT);
        }
        out.dupX2();
        out.invokestatic(PatchCode.BRIDGE, "observe", PatchCode.OBSERVE, false);
        out.iconst(0);
        out.aload(OBJECT);
    }
}
