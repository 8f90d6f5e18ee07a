/*
 * The block selection site: in the level renderer method that draws the outline of the block under
 * the crosshair, the draw of the outline itself (SelectionBindings.drawMethod gives it per
 * release) becomes a CallGate under the "block-selection" observer, which sees {null, the hooked
 * method's receiver, every argument of the draw, then every argument of the hooked method} and
 * leaves Boolean.TRUE when it drew the selection itself; the draw's arguments are read back from
 * elements 2 onwards, so the observer can also change them (the outline colour and width). Forge variants of the hooked method that
 * take the camera as one more parameter are accepted as the same target. The code is tagged
 * "selection".
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class SelectionPatch {
    static final String ID = "block-selection";
    static final String TAG = "selection";

    private final ModernZoomPatch.Call draw;
    private final String camera;

    SelectionPatch(String methodSymbol, NameResolver names) {
        draw = new ModernZoomPatch.Call(names, SelectionBindings.drawMethod(methodSymbol));
        camera = names.className("net/minecraft/client/Camera");
    }

    /**
     * True when candidate is descriptor with one Camera parameter added at any position, the
     * result type unchanged.
     */
    boolean forgeCameraDescriptor(String candidate, String descriptor) {
        var args = Type.getArgumentTypes(candidate);
        var expected = Type.getArgumentTypes(descriptor);
        if (!Type.getReturnType(candidate).equals(Type.getReturnType(descriptor))
                || args.length != expected.length + 1) return false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].getSort() != Type.OBJECT || !args[i].getInternalName().equals(camera)) continue;
            var rest = new ArrayList<>(Arrays.asList(args));
            rest.remove(i);
            if (rest.equals(Arrays.asList(expected))) return true;
        }
        return false;
    }

    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) if (draw.matches(insn)) sites.add(insn);
        return sites;
    }

    void apply(MethodNode method, AbstractInsnNode site, String session, String owner) {
        var call = (MethodInsnNode) site;
        var types = Type.getArgumentTypes(call.desc);
        var hooked = Type.getArgumentTypes(method.desc);
        boolean receiver = call.getOpcode() != neutron.shaded.asm.Opcodes.INVOKESTATIC;
        CallGate.apply(owner, method, call, session, TAG, ID, 2, slots -> {
            var values = new InsnList[1 + types.length + hooked.length];
            values[0] = PatchCode.load(0, BossRowsPatch.OBJECT);
            for (int i = 0; i < types.length; i++) {
                values[i + 1] = PatchCode.load(slots[i + (receiver ? 1 : 0)], types[i]);
            }
            for (int i = 0; i < hooked.length; i++) {
                values[1 + types.length + i] = PatchCode.load(PatchCode.slot(method, i), hooked[i]);
            }
            return values;
        });
    }
}
