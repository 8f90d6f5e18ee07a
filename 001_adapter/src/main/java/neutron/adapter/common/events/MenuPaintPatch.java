/*
 * The Menu Style paint sites: each draw call a layout line names (ModernMenuStyle.Paint matches
 * them) becomes a CallGate under the line's hook id. The observer sees {null, the widget (the
 * hooked method's receiver), the graphics (its first argument), the name of the part the call
 * draws, then the draw arguments the line's coordinates pick}; the n-th matching call draws the
 * n-th part. When the painter drew the part, element 0 is Boolean.TRUE and the game's draw is
 * skipped. The code is tagged with the hook id.
 */
package neutron.adapter.common.events;

import java.util.List;

import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.Opcodes;

final class MenuPaintPatch {
    private MenuPaintPatch() {
    }

    static void apply(MethodNode method, String owner, String session, HookSpec spec,
            List<AbstractInsnNode> sites) {
        var paint = (ModernMenuStyle.Paint) spec.observer();
        for (int n = 0; n < sites.size(); n++) {
            var call = (MethodInsnNode) sites.get(n);
            var part = paint.parts()[n].name();
            var types = Type.getArgumentTypes(call.desc);
            int first = call.getOpcode() == Opcodes.INVOKESTATIC ? 0 : 1;
            CallGate.apply(owner, method, call, session, spec.id(), spec.id(), -1, slots -> {
                var values = new InsnList[3 + paint.coords().length];
                values[0] = PatchCode.load(0, BossRowsPatch.OBJECT);
                values[1] = PatchCode.load(1, BossRowsPatch.OBJECT);
                values[2] = new InsnList();
                values[2].add(new LdcInsnNode(part));
                for (int i = 0; i < paint.coords().length; i++) {
                    int argument = paint.coords()[i];
                    values[3 + i] = PatchCode.load(slots[first + argument], types[argument]);
                }
                return values;
            });
        }
    }
}
