/*
 * The boss bar site of loaders that draw the whole overlay in one method: a gate at entry of the
 * overlay's draw hands {null, overlay, graphics} to the "bossbar" observer and returns at once when
 * it leaves Boolean.TRUE, that is when the feed drew the bars itself. ForgeBossRowPatch extends it
 * for the per-row sites of Forge and NeoForge. The code is bracketed by "bossbar" markers.
 */
package neutron.adapter.common.events;

import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

class BossRowsPatch {
    static final String TAG = "bossbar";
    static final Type OBJECT = Type.getType(Object.class);

    /** The overlay class as the game names it, for the entry frame. */
    final String owner;

    BossRowsPatch(String methodSymbol, NameResolver names) {
        owner = names.owner(methodSymbol);
    }

    /** The method's first instruction. */
    List<AbstractInsnNode> sites(MethodNode method) {
        return List.of(method.instructions.getFirst());
    }

    void apply(MethodNode method, AbstractInsnNode site, String session) {
        var code = PatchCode.begin(session, TAG);
        var vanilla = new LabelNode();
        observe(code, session, PatchCode.load(0, OBJECT), PatchCode.load(1, OBJECT));
        PatchCode.answeredTrue(code, Opcodes.IFEQ, vanilla);
        code.add(new InsnNode(Opcodes.RETURN));
        code.add(vanilla);
        code.add(PatchCode.entryFrame(owner, method));
        method.instructions.insertBefore(site, PatchCode.end(code, session, TAG));
    }

    /** Observes {null, values...} under the feed's id and leaves the array on the stack. */
    static void observe(InsnList code, String session, InsnList... values) {
        PatchCode.observe(code, session, ModernBossFeed.EVENT, values);
    }
}
