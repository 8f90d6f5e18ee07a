/*
 * Two kinds of site share this class. The fire overlay sites are keyed on the constant the game
 * draws with (the -0.3 height offset, the 0.9 alpha, the 0xE5FFFFFF colour); constant names it and
 * HookPatch inserts RenderValuePatch.filter right after it. The entry sites (a screen overlay, the
 * blocked host check) get a gate at method entry: the observer sees element 0 null and then the
 * spec's captures, and the method returns at once when it leaves Boolean.TRUE in a void method,
 * or any value in a method with a result, which is then returned. The gate is bracketed by
 * markers tagged with the hook id.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;

final class OverlayEntryPatch {
    private OverlayEntryPatch() {
    }

    /** The constant a fire overlay site follows, or null for every other site. */
    static Object constant(HookSpec.Site site) {
        return switch (site) {
            case FIRE_HEIGHT -> -0.3F;
            case FIRE_ALPHA -> 0.9F;
            case FIRE_COLOR -> 0xE5FFFFFF;
            default -> null;
        };
    }

    static void apply(MethodNode method, String owner, String session, HookSpec spec) {
        var args = Type.getArgumentTypes(method.desc);
        var result = Type.getReturnType(method.desc);
        InsnList code = PatchCode.begin(session, spec.id());
        PatchCode.open(code, session, spec.id(), 1 + spec.inputs().size());
        for (int i = 0; i < spec.inputs().size(); i++) {
            int capture = spec.inputs().get(i);
            PatchCode.put(code, i + 1, capture == HookSpec.RECEIVER
                    ? PatchCode.load(0, Type.getType(Object.class))
                    : PatchCode.load(PatchCode.slot(method, capture), args[capture]));
        }
        PatchCode.observe(code);
        code.add(PatchCode.constant(0));
        code.add(new InsnNode(Opcodes.AALOAD));
        var vanilla = new LabelNode();
        if (result.getSort() == Type.VOID) {
            // Boolean.TRUE.equals(element 0): null and anything else keep the original body.
            PatchCode.isTrue(code, Opcodes.IFEQ, vanilla);
            code.add(new InsnNode(Opcodes.RETURN));
            code.add(vanilla);
            code.add(PatchCode.entryFrame(owner, method));
        } else {
            code.add(new InsnNode(Opcodes.DUP));
            code.add(new JumpInsnNode(Opcodes.IFNULL, vanilla));
            PatchCode.unbox(code, result);
            code.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
            code.add(vanilla);
            code.add(PatchCode.entryFrame(owner, method, "java/lang/Object"));
            code.add(new InsnNode(Opcodes.POP));
        }
        method.instructions.insert(PatchCode.end(code, session, spec.id()));
    }
}
