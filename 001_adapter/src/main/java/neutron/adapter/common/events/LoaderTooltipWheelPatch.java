/*
 * The tooltip wheel site under Forge and NeoForge, whose patched MouseHandler.onScroll asks the
 * loader's screen scroll pre-event whether another handler took the wheel. Right after that call
 * the observer gets its boolean result as element 0 and the vertical amount (the third argument of
 * onScroll) as element 1, and element 0 takes the result's place, so a true consumes the wheel.
 * The code is bracketed by markers tagged with the hook id.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;

final class LoaderTooltipWheelPatch {
    private LoaderTooltipWheelPatch() {
    }

    /** The instruction after each static onScreenMouseScrollPre call that returns a boolean. */
    static List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (insn instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKESTATIC
                    && call.name.equals("onScreenMouseScrollPre") && call.desc.endsWith(")Z")) {
                sites.add(insn.getNext());
            }
        }
        return sites;
    }

    static InsnList callback(MethodNode method, String session, String id) {
        var code = PatchCode.begin(session, id);
        code.add(PatchCode.operand(session, id, Type.BOOLEAN_TYPE,
                PatchCode.load(PatchCode.slot(method, 2), Type.DOUBLE_TYPE)));
        return PatchCode.end(code, session, id);
    }
}
