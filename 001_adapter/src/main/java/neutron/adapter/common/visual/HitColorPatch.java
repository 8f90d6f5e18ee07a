/*
 * The armor edits of the hit colour: patches picks them by release and apply rewrites one method
 * for neutron.bridge.HitColorRelay. ARMOR_SCOPE reports at entry of the armor layer whether the
 * entity is hurt (the int or boolean field named by the operand, read from local `channel`) and
 * reports false again before every return. ARMOR_RGB sends the red, green and blue factors of each
 * operand call (ending in the constant alpha 1) through rgb, channels 0 to 2; ARMOR_COLOR sends
 * the packed colour that is the last argument of each operand call (or, for a static operand, its
 * result) through color. Later releases hand the equipment layer the render state itself, typed
 * Object, so its scope reads the flag only from a state of the operand's class, and their colour
 * is the one getColorForLayer answers, the site LegacyArmorTint names too.
 */
package neutron.adapter.common.visual;

import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class HitColorPatch {
    static final String RELAY = "neutron/bridge/HitColorRelay";
    private static final String LAYERS = "net/minecraft/client/renderer/entity/layers/";
    private static final String POSE = "Lcom/mojang/blaze3d/vertex/PoseStack;";
    private static final String BUFFERS = "Lnet/minecraft/client/renderer/MultiBufferSource;";

    private HitColorPatch() {
    }

    /**
     * 1.20.1 reads LivingEntity.hurtTime and tints the armor model's float factors; 1.21.4 reads
     * the render state's red overlay flag and tints the packed layer colour; later releases read
     * the same flag from the equipment layer's state and tint the colour for the layer.
     */
    static List<VisualPatch> patches(String release) {
        if (release.equals("1.20.1")) {
            String layer = LAYERS + "HumanoidArmorLayer#";
            return List.of(
                    patch(layer + "render(" + POSE + BUFFERS + "ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
                            VisualPatch.Kind.ARMOR_SCOPE, "net/minecraft/world/entity/LivingEntity#hurtTime", 4),
                    patch(layer + "renderModel(" + POSE + BUFFERS + "ILnet/minecraft/world/item/ArmorItem;"
                                    + "Lnet/minecraft/client/model/HumanoidModel;ZFFFLjava/lang/String;)V",
                            VisualPatch.Kind.ARMOR_RGB, "net/minecraft/client/model/Model#renderToBuffer("
                                    + POSE + "Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", 0));
        }
        if (release.equals("1.21.4")) {
            return List.of(
                    patch(LAYERS + "HumanoidArmorLayer#render(" + POSE + BUFFERS
                                    + "ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
                            VisualPatch.Kind.ARMOR_SCOPE,
                            "net/minecraft/client/renderer/entity/state/LivingEntityRenderState#hasRedOverlay", 4),
                    patch(LAYERS + "EquipmentLayerRenderer#renderLayers("
                                    + "Lnet/minecraft/client/resources/model/EquipmentClientInfo$LayerType;"
                                    + "Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/client/model/Model;"
                                    + "Lnet/minecraft/world/item/ItemStack;" + POSE + BUFFERS
                                    + "ILnet/minecraft/resources/ResourceLocation;)V",
                            VisualPatch.Kind.ARMOR_COLOR, "net/minecraft/client/model/Model#renderToBuffer("
                                    + POSE + "Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", 0));
        }
        String info = "Lnet/minecraft/client/resources/model/EquipmentClientInfo$";
        String layers = LAYERS + "EquipmentLayerRenderer#renderLayers(" + info + "LayerType;"
                + "Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/client/model/Model;Ljava/lang/Object;"
                + "Lnet/minecraft/world/item/ItemStack;" + POSE + "Lnet/minecraft/client/renderer/SubmitNodeCollector;"
                + "ILnet/minecraft/resources/Identifier;II)" + (release.equals("26.4") ? "I" : "V");
        return List.of(
                patch(layers, VisualPatch.Kind.ARMOR_SCOPE,
                        "net/minecraft/client/renderer/entity/state/LivingEntityRenderState#hasRedOverlay", 4),
                patch(layers, VisualPatch.Kind.ARMOR_COLOR,
                        LAYERS + "EquipmentLayerRenderer#getColorForLayer(" + info + "Layer;I)I", 0));
    }

    private static VisualPatch patch(String method, VisualPatch.Kind kind, String operand, int channel) {
        return new VisualPatch(VisualSession.Feature.HIT_COLOR, method, kind, operand, null, channel, 1);
    }

    /** Fails unless exactly patch.count() sites were rewritten. */
    static void apply(VisualPatch patch, MethodNode m, NameResolver r, long scope) {
        String operand = patch.operand();
        int sites = 0;
        if (patch.kind() == VisualPatch.Kind.ARMOR_SCOPE) {
            String type = r.descriptor(operand);
            require(type.equals("I") || type.equals("Z"), patch);
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN) {
                    InsnList end = new InsnList();
                    end.add(new InsnNode(Opcodes.ICONST_0));
                    end.add(relay("scope", "(ZJ)V", scope));
                    m.instructions.insertBefore(insn, end);
                }
            }
            InsnList start = new InsnList();
            start.add(new VarInsnNode(Opcodes.ALOAD, patch.channel()));
            // A state typed Object counts as not hurt unless it is of the operand's class.
            LabelNode read = Type.getArgumentTypes(m.desc)[patch.channel() - 1].equals(Type.getType(Object.class))
                    ? new LabelNode() : null;
            if (read != null) {
                start.add(new TypeInsnNode(Opcodes.INSTANCEOF, r.owner(operand)));
                start.add(new InsnNode(Opcodes.DUP));
                start.add(new JumpInsnNode(Opcodes.IFEQ, read));
                start.add(new InsnNode(Opcodes.POP));
                start.add(new VarInsnNode(Opcodes.ALOAD, patch.channel()));
                start.add(new TypeInsnNode(Opcodes.CHECKCAST, r.owner(operand)));
            }
            start.add(new FieldInsnNode(Opcodes.GETFIELD, r.owner(operand), r.memberName(operand), type));
            if (type.equals("I")) {
                // A hurt time above 0 becomes 1 and anything else 0, without a branch: (-t) >>> 31.
                start.add(new InsnNode(Opcodes.INEG));
                start.add(new LdcInsnNode(31));
                start.add(new InsnNode(Opcodes.IUSHR));
            }
            if (read != null) {
                start.add(read);
                start.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER}));
            }
            start.add(relay("scope", "(ZJ)V", scope));
            m.instructions.insert(start);
            sites = 1;
        } else {
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                // The call is matched by name and descriptor, since its owner is whatever model type
                // the armor layer holds.
                if (!(insn instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL
                        && call.getOpcode() != Opcodes.INVOKESTATIC
                        || !call.name.equals(r.memberName(operand)) || !call.desc.equals(r.descriptor(operand)))
                    continue;
                if (patch.kind() == VisualPatch.Kind.ARMOR_COLOR && call.getOpcode() == Opcodes.INVOKESTATIC) {
                    m.instructions.insert(call, relay("color", "(IJ)I", scope));
                } else if (patch.kind() == VisualPatch.Kind.ARMOR_COLOR) {
                    m.instructions.insertBefore(call, relay("color", "(IJ)I", scope));
                } else {
                    AbstractInsnNode push = VisualPatch.previous(call);
                    require(push.getOpcode() == Opcodes.FCONST_1, patch);
                    // Blue, green and red are pushed last to first; each is filtered right after
                    // its push.
                    for (int channel = 2; channel >= 0; channel--) {
                        push = VisualPatch.previous(push);
                        require(push.getOpcode() == Opcodes.FLOAD, patch);
                        InsnList filter = new InsnList();
                        filter.add(new LdcInsnNode(channel));
                        filter.add(relay("rgb", "(FIJ)F", scope));
                        m.instructions.insert(push, filter);
                    }
                }
                sites++;
            }
        }
        if (sites != patch.count())
            throw new IllegalArgumentException("Unexpected armor tint shape: " + patch.method()
                    + " expected " + patch.count() + " sites, found " + sites);
    }

    private static InsnList relay(String name, String descriptor, long scope) {
        InsnList code = new InsnList();
        code.add(new LdcInsnNode(scope));
        code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RELAY, name, descriptor, false));
        return code;
    }

    private static void require(boolean valid, VisualPatch patch) {
        if (!valid) throw new IllegalArgumentException("Unexpected armor tint shape: " + patch.method());
    }
}
