/*
 * Anchors and callbacks of the item render sites. Held item offset: right after the arm draw
 * pushes its pose. Held item model: before each draw of the held item (the call
 * LegacyHandPoses.drawSymbol names). Map: right after the map draw scales its pose by 0.38.
 * Dropped item: right after the dropped item renderer turns its pose by the spin; on 1.20.1,
 * where the renderer takes the entity, the anchor is a DirectDrop that also appends the baked
 * model and the copy count to the values. Copy count: the count read from the item cluster state,
 * or each value returned by the 1.20.1 amount getter, goes to the observer and comes back.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class ItemRenderPatch {
    private static final String POSE = "com/mojang/blaze3d/vertex/PoseStack#";
    private static final String RENDER = "net/minecraft/client/renderer/";

    private ItemRenderPatch() {
    }

    /**
     * The 1.20.1 dropped item anchor: the spin rotation. append stores the baked model and the
     * copy count, kept in the locals their getters' results are stored into, as elements 4 and 5.
     */
    record DirectDrop(Predicate<AbstractInsnNode> rotation, ModernZoomPatch.Call model,
            ModernZoomPatch.Call amount) implements Predicate<AbstractInsnNode> {
        @Override
        public boolean test(AbstractInsnNode insn) {
            return rotation.test(insn);
        }

        void append(MethodNode method, InstructionAdapter out) {
            out.dup();
            out.iconst(4);
            out.load(stored(method, model, Opcodes.ASTORE), Type.getType(Object.class));
            out.astore(Type.getType(Object.class));
            out.dup();
            out.iconst(5);
            out.load(stored(method, amount, Opcodes.ISTORE), Type.INT_TYPE);
            out.invokestatic("java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
            out.astore(Type.getType(Object.class));
        }

        private static int stored(MethodNode method, ModernZoomPatch.Call call, int store) {
            for (var insn : method.instructions) {
                if (call.matches(insn) && HookPatch.nextInstruction(insn) instanceof VarInsnNode local
                        && local.getOpcode() == store) {
                    return local.var;
                }
            }
            throw new IllegalArgumentException("missing dropped item local of " + call.name());
        }
    }

    static Predicate<AbstractInsnNode> anchor(HookSpec spec, NameResolver names) {
        return switch (spec.site()) {
            case ITEM_OFFSET -> new ModernZoomPatch.Call(names, POSE + "pushPose()V")::matches;
            case ITEM_MODEL ->
                    new ModernZoomPatch.Call(names, LegacyHandPoses.drawSymbol(spec.methodSymbol()))::matches;
            case ITEM_MAP -> {
                var scale = new ModernZoomPatch.Call(names, POSE + "scale(FFF)V");
                yield insn -> scale.matches(insn) && HookPatch.precedingInstruction(insn) instanceof LdcInsnNode size
                        && Float.valueOf(0.38F).equals(size.cst);
            }
            case ITEM_COUNT -> {
                var count = RENDER + "entity/state/ItemClusterRenderState#count";
                String owner = names.owner(count), name = names.memberName(count);
                yield insn -> insn instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETFIELD
                        && field.owner.equals(owner) && field.name.equals(name);
            }
            default -> {
                var rotations = new ArrayList<ModernZoomPatch.Call>();
                for (var symbol : List.of(POSE + "mulPose(Lorg/joml/Quaternionf;)V",
                        POSE + "mulPose(Lorg/joml/Quaternionfc;)V", POSE + "rotate(Lorg/joml/Quaternionfc;)V")) {
                    if (names.has(symbol)) rotations.add(new ModernZoomPatch.Call(names, symbol));
                }
                Predicate<AbstractInsnNode> rotation = insn -> rotations.stream().anyMatch(call -> call.matches(insn));
                if (!spec.methodSymbol().contains("ItemEntity;FF")) yield rotation;
                yield new DirectDrop(rotation,
                        new ModernZoomPatch.Call(names, RENDER + "entity/ItemRenderer#getModel("
                                + "Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;"
                                + "Lnet/minecraft/world/entity/LivingEntity;I)"
                                + "Lnet/minecraft/client/resources/model/BakedModel;"),
                        new ModernZoomPatch.Call(names, RENDER + "entity/ItemEntityRenderer#getRenderAmount("
                                + "Lnet/minecraft/world/item/ItemStack;)I"));
            }
        };
    }

    /**
     * [count] -> {count} -> count at the 1.20.1 amount getter's returns; [count] -> {count,
     * cluster state} -> count after the cluster's count read, the state being argument 3 (local 3)
     * of the static copies draw.
     */
    static InsnList copyCount(HookSpec spec, String session) {
        if (spec.site() == HookSpec.Site.ITEM_AMOUNT) return PatchCode.operand(session, spec.id(), Type.INT_TYPE);
        return PatchCode.operand(session, spec.id(), Type.INT_TYPE, PatchCode.load(3, Type.getType(Object.class)));
    }
}
