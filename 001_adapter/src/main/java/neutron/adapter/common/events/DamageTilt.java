/*
 * Scales the camera tilt the game applies when the viewed entity is hurt. The hook sits in the
 * renderer's hurt bob, where the tilt is the hurt amount times 14 times the damage tilt strength
 * option: at the multiplication by the option's value the value goes to the observer, which scales
 * it by the strength set here (1 leaves the game's tilt, 0 removes it).
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.function.Predicate;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.spi.NameResolver;
import neutron.spi.port.DamageTiltAccess;

/** Damage tilt strength over the game's hurt camera tilt. */
public final class DamageTilt implements DamageTiltAccess {
    public static final String EVENT = "damage-tilt-strength";

    private volatile float strength = 1f;

    @Override
    public void setStrength(float strength) {
        this.strength = strength;
    }

    /** The hurt tilt hook of the release's game renderer. */
    public HookSpec hook(String release) {
        return new HookSpec(EVENT, "net/minecraft/client/renderer/GameRenderer#bobHurt("
                + "Lcom/mojang/blaze3d/vertex/PoseStack;F)V", HookSpec.Site.DAMAGE_STRENGTH, 1, List.of(), false,
                (events, args) -> args[0] = (Double) args[0] * strength);
    }

    /**
     * Matches the unboxing of the option value: Double.doubleValue() on the cast result of
     * OptionInstance.get() called on Options.damageTiltStrength().
     */
    static Predicate<AbstractInsnNode> strengthRead(HookSpec spec, NameResolver names) {
        var option = new ModernZoomPatch.Call(names,
                "net/minecraft/client/Options#damageTiltStrength()Lnet/minecraft/client/OptionInstance;");
        var get = new ModernZoomPatch.Call(names, "net/minecraft/client/OptionInstance#get()Ljava/lang/Object;");
        return insn -> {
            if (!(insn instanceof MethodInsnNode unbox) || !unbox.owner.equals("java/lang/Double")
                    || !unbox.name.equals("doubleValue")) return false;
            var read = HookPatch.precedingInstruction(insn);
            if (read instanceof TypeInsnNode cast && cast.getOpcode() == Opcodes.CHECKCAST) {
                read = HookPatch.precedingInstruction(read);
            }
            return get.matches(read) && option.matches(HookPatch.precedingInstruction(read));
        };
    }

    /** [tilt, strength] -> [tilt, strength'] with the strength through the observer. */
    static InsnList callback(String session) {
        return PatchCode.operand(session, EVENT, Type.DOUBLE_TYPE);
    }
}
