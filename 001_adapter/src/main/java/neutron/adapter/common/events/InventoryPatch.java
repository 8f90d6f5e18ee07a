/*
 * The container screen sites. Tooltip text: at every return of a tooltip line getter the list
 * goes to the observer as element 0, with the receiver and the first argument, and element 0 is
 * returned. Background: before the gradient fill of the transparent screen background the
 * observer gets a draw flag of 1 and the screen; both gradient colours are multiplied by the flag
 * it leaves, so 0 draws nothing. Placement: at entry of the tooltip draw the positioner argument
 * goes to the observer and is stored back, so the observer can wrap it. Draw: the site right
 * after the tooltip draw pushes its pose, where the generic callback lets the observer scale it.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class InventoryPatch {
    private static final String POSITIONER =
            "net/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipPositioner";
    private static final Type OBJECT = Type.getType(Object.class);

    private final HookSpec.Site site;
    /** Background: the gradient fill. Draw: the pose push calls the game may use. */
    private final List<ModernZoomPatch.Call> calls = new ArrayList<>();
    /** Placement: the positioner's local slot and runtime class name. */
    private final int slot;
    private final String positioner;

    private InventoryPatch(HookSpec.Site site, int slot, String positioner) {
        this.site = site;
        this.slot = slot;
        this.positioner = positioner;
    }

    /** A patch for the tooltip text and the three container screen sites, null otherwise. */
    static InventoryPatch resolve(HookSpec spec, NameResolver names) {
        var symbol = spec.methodSymbol();
        switch (spec.site()) {
            case TOOLTIP_TEXT, INVENTORY_DRAW -> {
                var patch = new InventoryPatch(spec.site(), -1, null);
                if (spec.site() == HookSpec.Site.INVENTORY_DRAW) {
                    var pose = "com/mojang/blaze3d/vertex/PoseStack#pushPose()V";
                    if (names.has(pose)) patch.calls.add(new ModernZoomPatch.Call(names, pose));
                    // JOML keeps its own names in every namespace.
                    patch.calls.add(new ModernZoomPatch.Call("org/joml/Matrix3x2fStack", "pushMatrix",
                            "()Lorg/joml/Matrix3x2fStack;"));
                }
                return patch;
            }
            case INVENTORY_BACKGROUND -> {
                // The graphics type is the hooked method's first parameter.
                var graphics = symbol.substring(symbol.indexOf("(L") + 2, symbol.indexOf(';'));
                var patch = new InventoryPatch(spec.site(), -1, null);
                patch.calls.add(new ModernZoomPatch.Call(names, graphics + "#fillGradient(IIIIII)V"));
                return patch;
            }
            case INVENTORY_PLACEMENT -> {
                var runtime = names.className(POSITIONER);
                var args = Type.getArgumentTypes(names.descriptor(symbol));
                int slot = 1;
                for (var arg : args) {
                    if (arg.getSort() == Type.OBJECT && arg.getInternalName().equals(runtime)) {
                        return new InventoryPatch(spec.site(), slot, runtime);
                    }
                    slot += arg.getSize();
                }
                throw new IllegalArgumentException("expected a tooltip positioner argument");
            }
            default -> {
                return null;
            }
        }
    }

    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        switch (site) {
            case TOOLTIP_TEXT -> {
                for (var insn : method.instructions) if (insn.getOpcode() == Opcodes.ARETURN) sites.add(insn);
            }
            case INVENTORY_BACKGROUND -> {
                for (var insn : method.instructions) if (calls.get(0).matches(insn)) sites.add(insn);
            }
            case INVENTORY_PLACEMENT -> sites.add(method.instructions.getFirst());
            default -> {
                // The first push only; a push returning the stack is followed by its POP.
                for (var insn : method.instructions) {
                    if (calls.stream().noneMatch(call -> call.matches(insn))) continue;
                    var after = HookPatch.nextInstruction(insn);
                    sites.add(after != null && after.getOpcode() == Opcodes.POP ? after.getNext() : insn.getNext());
                    break;
                }
            }
        }
        return sites;
    }

    /**
     * [list] -> {list, receiver, argument 0} -> element 0 as a List. The tooltip getters are
     * instance methods whose first argument is an object, so the captures are locals 0 and 1.
     */
    static InsnList text(String session, String id) {
        return PatchCode.operand(session, id, Type.getType(List.class),
                PatchCode.load(0, OBJECT), PatchCode.load(1, OBJECT));
    }

    /** The callback of the background and placement sites. */
    InsnList operand(String session, String id) {
        if (site == HookSpec.Site.INVENTORY_PLACEMENT) {
            var value = new InsnList();
            value.add(new VarInsnNode(Opcodes.ALOAD, slot));
            var out = PatchCode.operand(session, id, OBJECT, OBJECT, value);
            out.add(new TypeInsnNode(Opcodes.CHECKCAST, positioner));
            out.add(new VarInsnNode(Opcodes.ASTORE, slot));
            return out;
        }
        // [.., from, to] -> [.., from, to, flag] -> [.., from * flag, to * flag].
        var flag = new InsnList();
        flag.add(new InsnNode(Opcodes.ICONST_1));
        var out = PatchCode.operand(session, id, Type.INT_TYPE, Type.INT_TYPE, flag, PatchCode.load(0, OBJECT));
        out.add(new InsnNode(Opcodes.DUP_X2));
        out.add(new InsnNode(Opcodes.IMUL));
        out.add(new InsnNode(Opcodes.DUP_X2));
        out.add(new InsnNode(Opcodes.POP));
        out.add(new InsnNode(Opcodes.IMUL));
        out.add(new InsnNode(Opcodes.SWAP));
        return out;
    }
}
