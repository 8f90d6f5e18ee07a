/*
 * Entry gates for two kinds of HUD text: the scoreboard sidebar draw and the system chat message
 * handler. Each hands its values to ModernEventBridgeV1.observe with element 0 null and returns
 * from the method at once when the observer leaves Boolean.TRUE there. The sidebar gate passes the
 * objective (the draw's second argument) under ModernSidebar's id; the system chat gate passes the
 * message and the overlay flag under "hypixel.systemChat". Sidebar gates are bracketed by
 * "sidebar" markers, system chat gates by "systemChat" markers.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;

final class SidebarPatch {
    static final String SYSTEM_CHAT = "hypixel.systemChat";
    private static final Type OBJECT = Type.getType(Object.class);

    private SidebarPatch() {
    }

    /** The sidebar gate: {null, objective}. */
    static void apply(MethodNode method, String owner, String session) {
        var code = PatchCode.begin(session, "sidebar");
        var vanilla = new LabelNode();
        gate(code, session, ModernSidebar.EVENT, vanilla, PatchCode.load(2, OBJECT));
        code.add(vanilla);
        code.add(PatchCode.entryFrame(owner, method));
        method.instructions.insert(PatchCode.end(code, session, "sidebar"));
    }

    /**
     * The system chat gate: {null, message, overlay}. With gate false the observer only watches
     * and the message always goes on. The plain variant observes every message; the split one,
     * for handlers whose overlay messages take their own path, skips calls with the overlay flag
     * set.
     */
    static void apply(MethodNode method, String owner, String session, boolean gate, boolean plain) {
        var code = PatchCode.begin(session, "systemChat");
        var vanilla = new LabelNode();
        if (!plain) {
            code.add(new VarInsnNode(Opcodes.ILOAD, 2));
            code.add(new JumpInsnNode(Opcodes.IFNE, vanilla));
        }
        var values = new InsnList[] {PatchCode.load(1, OBJECT), PatchCode.load(2, Type.BOOLEAN_TYPE)};
        if (gate) {
            gate(code, session, SYSTEM_CHAT, vanilla, values);
        } else {
            PatchCode.observe(code, session, SYSTEM_CHAT, values);
            code.add(new InsnNode(Opcodes.POP));
        }
        code.add(vanilla);
        code.add(PatchCode.entryFrame(owner, method));
        method.instructions.insert(PatchCode.end(code, session, "systemChat"));
    }

    /** Observes {null, values...}, then returns when element 0 is Boolean.TRUE, else jumps on. */
    private static void gate(InsnList code, String session, String id, LabelNode vanilla, InsnList... values) {
        PatchCode.observe(code, session, id, values);
        PatchCode.answeredTrue(code, Opcodes.IFEQ, vanilla);
        code.add(new InsnNode(Opcodes.RETURN));
    }
}
