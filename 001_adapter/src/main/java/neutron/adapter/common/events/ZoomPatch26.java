/*
 * Finds where three zoom hooks belong in a method's instructions and builds the code for each
 * hook. sites scans one method for one site kind and returns every matching node. callback's code
 * assumes the operand stack that exists just before such a node. That code wraps the value into an
 * Object array, passes it to ModernEventBridgeV1.observe with the session and hook id, and then
 * puts element 0 back where the value came from.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;

final class ZoomPatch26 {
    private static final String CLIENT = "net/minecraft/client/";
    private static final String OPTION = "Lnet/minecraft/client/OptionInstance;";

    static boolean handles(HookSpec.Site site) {
        return site == HookSpec.Site.ZOOM_WORLD_26
                || site == HookSpec.Site.ZOOM_TURN_26
                || site == HookSpec.Site.ZOOM_SCROLL_26;
    }

    /**
     * Scans in a single pass with two latches that never reset: worldCalculated turns on at the
     * first Camera.calculateFov call, and windowChecked at the first Window.handle comparison.
     * Because of this, world and scroll matches count only when they appear after their marker.
     * Every match is kept, so the list may be empty or hold several nodes.
     */
    static List<AbstractInsnNode> sites(MethodNode method, HookSpec.Site site) {
        List<AbstractInsnNode> result = new ArrayList<>();
        boolean worldCalculated = false;
        boolean windowChecked = false;
        for (Iterator<AbstractInsnNode> iterator = method.instructions.iterator(); iterator.hasNext(); ) {
            AbstractInsnNode insn = iterator.next();
            if (call(insn, CLIENT + "Camera", "calculateFov", "(F)F")) {
                worldCalculated = true;
            }
            // The Window.handle call, LCMP and IFNE must be directly adjacent, because getPrevious
            // does not skip labels or line-number nodes.
            if (insn instanceof JumpInsnNode jump
                    && jump.getOpcode() == Opcodes.IFNE
                    && jump.getPrevious() != null
                    && jump.getPrevious().getOpcode() == Opcodes.LCMP
                    && call(jump.getPrevious().getPrevious(), "com/mojang/blaze3d/platform/Window", "handle", "()J")) {
                windowChecked = true;
            }
            if (site == HookSpec.Site.ZOOM_WORLD_26
                    && worldCalculated
                    && insn instanceof FieldInsnNode f
                    && f.getOpcode() == Opcodes.PUTFIELD
                    && f.owner.equals(CLIENT + "Camera")
                    && f.name.equals("fov")
                    && f.desc.equals("F")) {
                result.add(f);
            }
            if (site == HookSpec.Site.ZOOM_SCROLL_26
                    && windowChecked
                    && call(insn, CLIENT + "Options", "discreteMouseScroll", "()" + OPTION)) {
                result.add(insn);
            }
            // Labels, line numbers and frames have negative opcodes, so they are skipped between
            // sensitivity() and get(). The node after get is taken as it is, which leaves get's
            // Object on top of the stack there.
            if (site == HookSpec.Site.ZOOM_TURN_26
                    && call(insn, CLIENT + "Options", "sensitivity", "()" + OPTION)) {
                AbstractInsnNode get = insn.getNext();
                while (get != null && get.getOpcode() < 0) get = get.getNext();
                if (call(get, "net/minecraft/client/OptionInstance", "get", "()Ljava/lang/Object;")) {
                    result.add(get.getNext());
                }
            }
        }
        return result;
    }

    /**
     * A null node or a node that is not a method call simply yields false, so sites can pass
     * getPrevious or getNext results without checking for null.
     */
    private static boolean call(AbstractInsnNode insn, String owner, String name, String desc) {
        return insn instanceof MethodInsnNode m
                && m.getOpcode() == Opcodes.INVOKEVIRTUAL
                && m.owner.equals(owner)
                && m.name.equals(name)
                && m.desc.equals(desc);
    }

    /**
     * World-site stack trace, starting from camera, float: pushing the two strings gives camera,
     * float, session, id. dup2X1 with pop2 moves the float above the strings, where it is widened
     * and boxed. The dupX1/swap/iconst/swap/aastore shuffle stores it into a new array. dupX2
     * keeps one array copy under the call arguments, so after observe, element 0 is read, unboxed
     * and narrowed, which leaves camera, float for PUTFIELD.
     */
    static InsnList callback(HookSpec spec, String session) {
        MethodNode code = new MethodNode();
        InstructionAdapter out = new InstructionAdapter(code);
        boolean world = spec.site() == HookSpec.Site.ZOOM_WORLD_26;
        boolean scroll = spec.site() == HookSpec.Site.ZOOM_SCROLL_26;
        out.aconst(session);
        out.aconst(spec.id());
        // The scroll site takes its value from the double in local slot 5, so the stack there,
        // which ends at the Options receiver, is left untouched.
        if (scroll) out.load(5, Type.DOUBLE_TYPE); else { out.dup2X1(); out.pop2(); }
        if (world) out.cast(Type.FLOAT_TYPE, Type.DOUBLE_TYPE);
        if (world || scroll) out.invokestatic("java/lang/Double", "valueOf", "(D)Ljava/lang/Double;", false);
        out.iconst(world ? 2 : 1); out.newarray(Type.getType(Object.class));
        out.dupX1(); out.swap(); out.iconst(0); out.swap(); out.astore(Type.getType(Object.class));
        if (world) {
            // Element 1 exists only for the world site and holds local 0, which is the receiver in
            // an instance method.
            out.dup(); out.iconst(1); out.load(0, Type.getType(Object.class)); out.astore(Type.getType(Object.class));
        }
        out.dupX2(); out.invokestatic("neutron/bridge/ModernEventBridgeV1", "observe",
                "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
        // Element 0 is read after observe, so whatever the bridge leaves there replaces the
        // original value. For the turn site it stays an unboxed Object.
        out.iconst(0); out.aload(Type.getType(Object.class));
        if (world || scroll) { out.checkcast(Type.getType(Double.class)); out.invokevirtual("java/lang/Double", "doubleValue", "()D", false); }
        if (world) out.cast(Type.DOUBLE_TYPE, Type.FLOAT_TYPE);
        if (scroll) out.store(5, Type.DOUBLE_TYPE);
        return code.instructions;
    }
}
