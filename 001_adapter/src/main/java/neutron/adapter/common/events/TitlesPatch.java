/*
 * The title site: in the method that draws the title and subtitle, every pose scale call with a
 * constant scale (4 for the title, 2 for the subtitle) hands that scale to the "titles" observer as
 * element 0, with the call's index in the method (0 the title, 1 the subtitle) as element 1, and
 * scales by the factor the observer leaves on every axis. The code is bracketed by "titles"
 * markers.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class TitlesPatch {
    static final String TAG = "titles";

    private final String id;
    private final List<ModernZoomPatch.Call> scales = new ArrayList<>();

    TitlesPatch(HookSpec spec, NameResolver names) {
        id = spec.id();
        var pose = "com/mojang/blaze3d/vertex/PoseStack#scale(FFF)V";
        if (names.has(pose)) scales.add(new ModernZoomPatch.Call(names, pose));
        // JOML keeps its own names in every namespace; the stack inherits scale from Matrix3x2f,
        // so a call on the stack names the stack and returns a Matrix3x2f.
        scales.add(new ModernZoomPatch.Call("org/joml/Matrix3x2fStack", "scale", "(FF)Lorg/joml/Matrix3x2f;"));
    }

    /** The scale calls whose last argument is a float constant, in method order. */
    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (scales.stream().noneMatch(call -> call.matches(insn))) continue;
            var last = HookPatch.precedingInstruction(insn);
            if (last instanceof LdcInsnNode constant && constant.cst instanceof Float
                    || last.getOpcode() >= Opcodes.FCONST_0 && last.getOpcode() <= Opcodes.FCONST_2) {
                sites.add(insn);
            }
        }
        return sites;
    }

    /**
     * [pose, s, s(, s)] -> [pose, s] -> [pose, factor] -> [pose, factor, factor(, factor)] before
     * each scale call; the scales are constants, so dropping the copies loses nothing.
     */
    void apply(MethodNode method, String session, String owner) {
        var sites = sites(method);
        for (int i = 0; i < sites.size(); i++) {
            var call = (MethodInsnNode) sites.get(i);
            int axes = Type.getArgumentTypes(call.desc).length;
            var code = PatchCode.begin(session, TAG);
            code.add(new InsnNode(axes == 3 ? Opcodes.POP2 : Opcodes.POP));
            var index = new InsnList();
            index.add(PatchCode.constant(i));
            index.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
                    "(I)Ljava/lang/Integer;", false));
            code.add(PatchCode.operand(session, id, Type.FLOAT_TYPE, index));
            for (int axis = 1; axis < axes; axis++) code.add(new InsnNode(Opcodes.DUP));
            method.instructions.insertBefore(call, PatchCode.end(code, session, TAG));
        }
    }
}
