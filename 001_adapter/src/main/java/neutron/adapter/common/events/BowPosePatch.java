/*
 * The bow pose site in the first-person hand draw. The game's bow pose is the switch case over the
 * item's use animation whose transforms start with the -0.2785682 offset. At the start of that case
 * the generic callback runs, with a copy of its array kept past observe; when the observer leaves
 * Boolean.TRUE in element 0 (it applied its own pose) the case is left at once through the jump
 * its own break takes, so the game's bow transforms are skipped. The code is bracketed by "bow"
 * markers.
 */
package neutron.adapter.common.events;

import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.LookupSwitchInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TableSwitchInsnNode;

final class BowPosePatch {
    static final String TAG = "bow";
    private static final Float OFFSET = -0.2785682F;

    private BowPosePatch() {
    }

    /** The first instruction of each switch case holding the bow offset. */
    static List<AbstractInsnNode> sites(MethodNode method) {
        for (var insn : method.instructions) {
            if (!(insn instanceof LdcInsnNode constant) || !OFFSET.equals(constant.cst)) continue;
            for (var back = insn.getPrevious(); back != null; back = back.getPrevious()) {
                if (back instanceof LabelNode label && caseLabel(method, label)) {
                    return List.of(HookPatch.nextInstruction(label));
                }
            }
        }
        return List.of();
    }

    static void apply(MethodNode method, AbstractInsnNode site, InsnList callback, String session) {
        // The case's break: the first GOTO after its start.
        var exit = site;
        while (exit != null && exit.getOpcode() != Opcodes.GOTO) exit = exit.getNext();
        if (exit == null) throw new IllegalArgumentException("bow pose case without a break");
        var code = PatchCode.begin(session, TAG);
        callback.insertBefore(callback.getLast(), new InsnNode(Opcodes.DUP_X2));
        code.add(callback);
        PatchCode.answeredTrue(code, Opcodes.IFNE, ((JumpInsnNode) exit).label);
        method.instructions.insertBefore(site, PatchCode.end(code, session, TAG));
    }

    private static boolean caseLabel(MethodNode method, LabelNode label) {
        for (var insn : method.instructions) {
            if (insn instanceof TableSwitchInsnNode table
                    && (table.labels.contains(label) || table.dflt == label)
                    || insn instanceof LookupSwitchInsnNode lookup
                    && (lookup.labels.contains(label) || lookup.dflt == label)) {
                return true;
            }
        }
        return false;
    }
}
