/*
 * The replay entity iteration site in the client level's entity tick: the statement that hands a
 * consumer to the level's own ticking entity list (this.field.forEach(consumer)). Before that
 * statement the generic callback runs with a copy of its array kept past observe; when the
 * observer leaves Boolean.TRUE in element 0 (replay playback holds the entities) the statement is
 * skipped by a jump to a label right after it, so the rest of the tick (block entities, profiler)
 * still runs. The gate is bracketed by markers tagged with the hook id, the label and its frame by
 * markers tagged with the id and "-join".
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InvokeDynamicInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class ReplayEntityIteration {
    private ReplayEntityIteration() {
    }

    /**
     * The ALOAD 0 that starts each this.field.forEach(consumer) statement, where field is a field
     * of owner and the consumer is built between the field read and the call.
     */
    static List<AbstractInsnNode> sites(MethodNode method, String owner) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (!(insn instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !call.desc.equals("(Ljava/util/function/Consumer;)V")) continue;
            // The consumer is built from loads and at most an invokedynamic between the field
            // read and the call.
            var back = HookPatch.precedingInstruction(call);
            while (back instanceof VarInsnNode || back instanceof InvokeDynamicInsnNode) {
                back = HookPatch.precedingInstruction(back);
            }
            var self = back == null ? null : HookPatch.precedingInstruction(back);
            if (back instanceof FieldInsnNode read && read.getOpcode() == Opcodes.GETFIELD
                    && read.owner.equals(owner) && self instanceof VarInsnNode load
                    && load.getOpcode() == Opcodes.ALOAD && load.var == 0) {
                sites.add(self);
            }
        }
        return sites;
    }

    static void apply(MethodNode method, String owner, String session, String id,
            AbstractInsnNode site, InsnList callback) {
        var state = PatchCode.frameBefore(owner, method, site);
        var statement = site;
        while (!(statement instanceof MethodInsnNode call && call.desc.equals("(Ljava/util/function/Consumer;)V"))) {
            statement = statement.getNext();
        }
        var join = new LabelNode();
        var code = PatchCode.begin(session, id);
        code.add(callback);
        PatchCode.answeredTrue(code, Opcodes.IFNE, join);
        method.instructions.insertBefore(site, PatchCode.end(code, session, id));
        var after = PatchCode.begin(session, id + "-join");
        after.add(join);
        after.add(state);
        method.instructions.insert(statement, PatchCode.end(after, session, id + "-join"));
    }
}
