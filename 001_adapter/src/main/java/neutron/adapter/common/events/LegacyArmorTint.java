/*
 * Darkens the armor of a hurt or dying living entity by scaling the green and blue parts of its
 * color by 0.65 across several releases. bind resolves the hurt-state getters and hands two
 * observers to hooks. On 1.20.1 and 1.21.4 a source hook swaps the buffer source for a HurtSource
 * proxy that acts as a marker, and the color hook later recognizes it; newer releases check the
 * render state directly. callback emits the bytecode that passes values through
 * ModernEventBridgeV1.observe and reads them back, and colorRead matches the color lookup calls at
 * the color site.
 */
package neutron.adapter.common.events;

import static neutron.shaded.asm.Opcodes.*;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class LegacyArmorTint {
    static final String COLOR = "old-animations.armor-color";
    static final String SOURCE = "old-animations.armor-source";
    private static final String R = "net/minecraft/client/renderer/";
    private static final String LAYER = R + "entity/layers/";
    private static final String MODEL = "net/minecraft/client/model/";
    private static final String STATE = R + "entity/state/";
    private static final String EQUIPMENT = "net/minecraft/client/resources/model/"
            + "EquipmentClientInfo$";
    private static final String POSE = "Lcom/mojang/blaze3d/vertex/PoseStack;";
    private static final String BUFFERS = "Lnet/minecraft/client/renderer/MultiBufferSource;";
    private static final String LIVING = "net/minecraft/world/entity/LivingEntity";
    private static final String COLOR_READ = LAYER + "EquipmentLayerRenderer#getColorForLayer(L"
        + EQUIPMENT + "Layer;I)I";

    /**
     * True for the two releases that render armor through HumanoidArmorLayer with a
     * MultiBufferSource and so need the source hook.
     */
    static boolean early(String release) {
        return release.equals("1.20.1") || release.equals("1.21.4");
    }

    static void bind(String release, MemberBindings members, BooleanSupplier enabled,
            List<HookSpec> specs) {
        boolean first = release.equals("1.20.1");
        boolean early = early(release);
        // On 1.20.1 hurt reads the entity's hurtTime int, and later it reads the render state's
        // hasRedOverlay boolean; the int or boolean casts below depend on this choice.
        var hurt = members.bind(first ? LIVING + "#hurtTime"
                : STATE + "LivingEntityRenderState#hasRedOverlay", MemberBindings.Kind.GET);
        // dying, buffers and humanoid stay null on releases that never use them, and every use
        // below is guarded by the same release flags.
        MethodHandle dying = first ? members.bind(LIVING + "#deathTime", MemberBindings.Kind.GET)
                : null;
        Class<?> buffers = early ? members.type("net/minecraft/client/renderer/MultiBufferSource")
                : null;
        Class<?> humanoid = early ? null : members.type(STATE + "HumanoidRenderState");
        // The source observer runs only on early releases, where buffers is set, and wraps args[0]
        // in a forwarding proxy when the actor is red. On 1.20.1, for example, hurtTime 0 with
        // deathTime 5 still counts as red.
        hooks(release, (events, args) -> {
            if (!enabled.getAsBoolean()) {
                return;
            }
            var actor = args[1];
            boolean red = first ? (int) MemberBindings.call(hurt, actor) > 0
                    || (int) MemberBindings.call(dying, actor) > 0
                    : (boolean) MemberBindings.call(hurt, actor);
            if (red) {
                args[0] = Proxy.newProxyInstance(buffers.getClassLoader(),
                        new Class<?>[] { buffers }, new HurtSource(args[0]));
            }
        }, (events, args) -> {
            if (!enabled.getAsBoolean()) {
                return;
            }
            var context = args[1];
            // Early releases detect hurt armor by the HurtSource handler on the context; later
            // ones require a humanoid state that is red and one of the three humanoid armor
            // layers.
            if (early) {
                if (!Proxy.isProxyClass(context.getClass())
                        || !(Proxy.getInvocationHandler(context) instanceof HurtSource)) {
                    return;
                }
            } else {
                if (!humanoid.isInstance(context)
                        || !((boolean) MemberBindings.call(hurt, context))) {
                    return;
                }
                var layer = ((Enum<?>) args[2]).name();
                if (!layer.equals("HUMANOID") && !layer.equals("HUMANOID_LEGGINGS")
                        && !layer.equals("HUMANOID_BABY")) {
                    return;
                }
            }
            // On 1.20.1 the value is the float factor that callback multiplies into green and
            // blue; later releases pass a packed color int.
            if (first) {
                args[0] = 0.65F;
            } else {
                // Darken green and blue, leaving alpha and red untouched
                int color = (int) args[0];
                // For example, 0xFF80FF40 keeps 0xFF800000, green 255 becomes round(165.75) = 166
                // and blue 64 becomes round(41.6) = 42, which gives 0xFF80A62A.
                args[0] = color & ~0xFFFF
                        | Math.round(((color >>> 8) & 255) * 0.65F) << 8
                        | Math.round((color & 255) * 0.65F);
            }
        }, specs);
    }

    static void hooks(String release, HookSpec.Observer source, HookSpec.Observer tint,
            List<HookSpec> specs) {
        boolean first = release.equals("1.20.1");
        // Only early releases get the source hook, matching the marker check in the color
        // observer.
        if (early(release)) {
            String actor = first ? "Lnet/minecraft/world/entity/LivingEntity;FFFFFF"
                    : "Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF";
            specs.add(new HookSpec(SOURCE, LAYER + "HumanoidArmorLayer#render("
                    + POSE + BUFFERS + "I" + actor + ")V", HookSpec.Site.ARMOR_SOURCE,
                    1, List.of(), false, source));
        }
        // After the early releases, renderLayers gains an Object state parameter, a
        // SubmitNodeCollector in place of the buffers and two trailing ints; on 26.4 it returns
        // int.
        String target = LAYER + "EquipmentLayerRenderer#renderLayers(L" + EQUIPMENT
                + "LayerType;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/client/model/"
                + "Model;" + (early(release) ? "" : "Ljava/lang/Object;")
                + "Lnet/minecraft/world/item/ItemStack;" + POSE
                + (early(release) ? BUFFERS + "ILnet/minecraft/resources/ResourceLocation;"
                       : "Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/"
                         + "resources/Identifier;II")
                + (release.equals("26.4") ? ")I" : ")V");
        // 1.20.1 has no equipment renderer, so its color hook targets
        // HumanoidArmorLayer#renderModel and uses the RGB site.
        if (first) {
            target = LAYER + "HumanoidArmorLayer#renderModel(" + POSE + BUFFERS
                    + "ILnet/minecraft/world/item/ArmorItem;Lnet/minecraft/client/model/"
                    + "HumanoidModel;ZFFFLjava/lang/String;)V";
        }
        specs.add(new HookSpec(COLOR, target, first ? HookSpec.Site.ARMOR_RGB
                : HookSpec.Site.ARMOR_COLOR, 1, List.of(), false, tint));
    }

    /**
     * Matches a static call whose owner, name and descriptor equal the resolved getColorForLayer
     * symbol, or an interface call to IClientItemExtensions#getArmorLayerTintColor with the exact
     * descriptor.
     */
    static Predicate<AbstractInsnNode> colorRead(NameResolver names) {
        var owner = names.owner(COLOR_READ);
        var name = names.memberName(COLOR_READ);
        var desc = names.descriptor(COLOR_READ);
        return node -> node instanceof MethodInsnNode m && (m.getOpcode() == INVOKESTATIC
                && m.owner.equals(owner) && m.name.equals(name) && m.desc.equals(desc)
                || m.getOpcode() == INVOKEINTERFACE && m.itf
                && m.owner.equals("net/neoforged/neoforge/client/extensions/common/"
                        + "IClientItemExtensions")
                && m.name.equals("getArmorLayerTintColor")
                && m.desc.equals("(Lnet/minecraft/world/item/ItemStack;L" + EQUIPMENT
                        + "Layer;II)I"));
    }

    /**
     * Color-site hooks are delegated to RenderValuePatch.filter, with (4, 1) when the target
     * carries the Object state parameter and 6 otherwise; only the source and RGB sites get
     * hand-built code.
     */
    static InsnList callback(HookSpec spec, String session, String descriptor) {
        boolean source = spec.site() == HookSpec.Site.ARMOR_SOURCE;
        boolean rgb = spec.site() == HookSpec.Site.ARMOR_RGB;
        boolean state = !source && !rgb && spec.methodSymbol().contains("Ljava/lang/Object;");
        if (!source && !rgb) {
            return state ? RenderValuePatch.filter(session, spec.id(), true, 4, 1)
                    : RenderValuePatch.filter(session, spec.id(), true, 6);
        }
        // Hand {value, context} to the bridge, then read the possibly replaced value back
        var code = new MethodNode();
        code.visitLdcInsn(session);
        code.visitLdcInsn(spec.id());
        // The source site passes local 2 as the value and local 4 as the context, and the RGB site
        // passes a boxed 1.0 factor with local 2, the buffers, as the context.
        if (source) {
            code.visitVarInsn(ALOAD, 2);
        } else {
            code.visitInsn(FCONST_1);
            code.visitMethodInsn(INVOKESTATIC, "java/lang/Float", "valueOf",
                    "(F)Ljava/lang/Float;", false);
        }
        // After the two AASTOREs the stack is session, id, array, with the value at index 0 and
        // the context at index 1.
        code.visitInsn(ICONST_2);
        code.visitTypeInsn(ANEWARRAY, "java/lang/Object");
        code.visitInsn(DUP_X1);
        code.visitInsn(SWAP);
        code.visitInsn(ICONST_0);
        code.visitInsn(SWAP);
        code.visitInsn(AASTORE);
        code.visitInsn(DUP);
        code.visitInsn(ICONST_1);
        code.visitVarInsn(ALOAD, source ? 4 : 2);
        code.visitInsn(AASTORE);
        // DUP_X2 leaves a copy of the array under session, so it survives observe and element 0
        // can be read back afterwards.
        code.visitInsn(DUP_X2);
        code.visitMethodInsn(INVOKESTATIC, "neutron/bridge/ModernEventBridgeV1", "observe",
                "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
        code.visitInsn(ICONST_0);
        code.visitInsn(AALOAD);
        if (source) {
            // Casts to the target's second parameter type before storing into local 2, since
            // locals must keep their declared types.
            code.visitTypeInsn(CHECKCAST, Type.getArgumentTypes(descriptor)[1].getInternalName());
            code.visitVarInsn(ASTORE, 2);
        } else {
            // Scale the green and blue arguments by the returned factor
            code.visitTypeInsn(CHECKCAST, "java/lang/Float");
            code.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Float", "floatValue", "()F", false);
            // The factor is duplicated so it multiplies local 8 and then local 9; the default 1.0
            // leaves them unchanged, while 0.65 turns 1.0 into 0.65.
            code.visitInsn(DUP);
            code.visitVarInsn(FLOAD, 8);
            code.visitInsn(FMUL);
            code.visitVarInsn(FSTORE, 8);
            code.visitVarInsn(FLOAD, 9);
            code.visitInsn(FMUL);
            code.visitVarInsn(FSTORE, 9);
        }
        return code.instructions;
    }

    /**
     * Forwards every call to the wrapped source and rethrows the target's own exception unwrapped;
     * only the handler's type marks the source as hurt.
     */
    private record HurtSource(Object delegate) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException failure) {
                throw failure.getCause();
            }
        }
    }
}
