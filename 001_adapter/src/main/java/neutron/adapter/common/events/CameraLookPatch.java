/*
 * The camera look sites. Perspective: every return of the camera type getter hands the type to the
 * observer as element 0 and returns element 0. Yaw and pitch: right after each view rotation read
 * in the camera alignment the angle goes to the observer and element 0 takes its place. Turn: a
 * gate at entry of the entity turn hands {null, entity, yaw delta, pitch delta} to the observer
 * and returns at once when it leaves Boolean.TRUE, that is when the turn handler took the mouse
 * movement. The code is bracketed by markers tagged with the hook id.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;

final class CameraLookPatch {
    private CameraLookPatch() {
    }

    static boolean handles(HookSpec.Site site) {
        return site == HookSpec.Site.LOOK_MODE || site == HookSpec.Site.LOOK_TURN
                || site == HookSpec.Site.LOOK_YAW || site == HookSpec.Site.LOOK_PITCH;
    }

    static List<AbstractInsnNode> sites(MethodNode method, HookSpec.Site site, Predicate<AbstractInsnNode> anchor) {
        var sites = new ArrayList<AbstractInsnNode>();
        switch (site) {
            case LOOK_MODE -> {
                for (var insn : method.instructions) if (insn.getOpcode() == Opcodes.ARETURN) sites.add(insn);
            }
            case LOOK_TURN -> sites.add(method.instructions.getFirst());
            default -> {
                for (var insn : method.instructions) if (anchor.test(insn)) sites.add(insn.getNext());
            }
        }
        return sites;
    }

    static void apply(HookPatch.Edit edit, String session) {
        var method = edit.method();
        var spec = edit.patch().spec();
        var id = spec.id();
        if (spec.site() == HookSpec.Site.LOOK_TURN) {
            var args = Type.getArgumentTypes(method.desc);
            var code = PatchCode.begin(session, id);
            PatchCode.open(code, session, id, 2 + args.length);
            PatchCode.put(code, 1, PatchCode.load(0, BossRowsPatch.OBJECT));
            for (int i = 0; i < args.length; i++) {
                PatchCode.put(code, 2 + i, PatchCode.load(PatchCode.slot(method, i), args[i]));
            }
            PatchCode.observe(code);
            var vanilla = new LabelNode();
            PatchCode.answeredTrue(code, Opcodes.IFEQ, vanilla);
            code.add(new InsnNode(Opcodes.RETURN));
            code.add(vanilla);
            code.add(PatchCode.entryFrame(edit.owner(), method));
            method.instructions.insertBefore(edit.sites().get(0), PatchCode.end(code, session, id));
            return;
        }
        var type = spec.site() == HookSpec.Site.LOOK_MODE ? Type.getReturnType(method.desc) : Type.FLOAT_TYPE;
        for (var site : edit.sites()) {
            var code = PatchCode.begin(session, id);
            code.add(PatchCode.operand(session, id, type));
            method.instructions.insertBefore(site, PatchCode.end(code, session, id));
        }
    }
}
