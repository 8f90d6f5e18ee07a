/*
 * The debug rows site of Forge-family 1.20.1, whose HUD text method fills a left and a right row
 * list, posts the loader's debug text event with them and then draws them. Right after the post the
 * "debug-rows" observer sees {graphics, screen width, left rows, right rows}, and both lists are
 * read back from elements 2 and 3, so rows the observer drew itself are replaced by empty lists.
 * The code is bracketed by "debugrows" markers.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class ForgeDebugRowsPatch {
    private static final String LIST = "java/util/ArrayList";

    private ForgeDebugRowsPatch() {
    }

    /** The instruction after each posted event whose boolean result is dropped. */
    static List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (insn instanceof MethodInsnNode call && call.name.equals("post") && call.desc.endsWith(")Z")
                    && HookPatch.nextInstruction(call) instanceof InsnNode pop && pop.getOpcode() == Opcodes.POP) {
                sites.add(pop.getNext());
            }
        }
        return sites;
    }

    static void apply(MethodNode method, AbstractInsnNode site, String session, String id) {
        var lists = lists(method);
        var code = PatchCode.begin(session, "debugrows");
        PatchCode.open(code, session, id, 4);
        var object = Type.getType(Object.class);
        PatchCode.put(code, 0, PatchCode.load(PatchCode.slot(method, 2), object));
        PatchCode.put(code, 1, PatchCode.load(PatchCode.slot(method, 0), Type.INT_TYPE));
        PatchCode.put(code, 2, PatchCode.load(lists[0], object));
        PatchCode.put(code, 3, PatchCode.load(lists[1], object));
        PatchCode.observe(code);
        code.add(new InsnNode(Opcodes.DUP));
        PatchCode.get(code, 2, Type.getObjectType(LIST));
        code.add(new VarInsnNode(Opcodes.ASTORE, lists[0]));
        PatchCode.get(code, 3, Type.getObjectType(LIST));
        code.add(new VarInsnNode(Opcodes.ASTORE, lists[1]));
        method.instructions.insertBefore(site, PatchCode.end(code, session, "debugrows"));
    }

    /** The locals of the first two lists the method creates: new ArrayList, stored at once. */
    private static int[] lists(MethodNode method) {
        var slots = new ArrayList<Integer>();
        for (var insn : method.instructions) {
            if (insn instanceof MethodInsnNode init && init.getOpcode() == Opcodes.INVOKESPECIAL
                    && init.owner.equals(LIST) && init.desc.equals("()V")
                    && HookPatch.nextInstruction(init) instanceof VarInsnNode store
                    && store.getOpcode() == Opcodes.ASTORE) {
                slots.add(store.var);
                if (slots.size() == 2) return new int[] {slots.get(0), slots.get(1)};
            }
        }
        throw new IllegalArgumentException("expected the left and right debug row lists");
    }
}
