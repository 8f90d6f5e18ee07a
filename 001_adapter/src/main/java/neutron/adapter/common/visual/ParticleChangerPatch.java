/*
 * Rewrites the hit particle emitters of the animate packet handler for ParticleChangerHooks. Each
 * ParticleEngine.createTrackingEmitter(entity, particle) call whose particle is the static field
 * named by the operand becomes the overload that takes a lifetime, and the lifetime passed is the
 * game's default of 3 ticks sent through neutron.bridge.VisualRelayV1.filter on the patch's
 * channel, so the bound filter decides how long (and so how many particles) the emitter emits.
 */
package neutron.adapter.common.visual;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class ParticleChangerPatch {
    private static final String EMITTER = "net/minecraft/client/particle/ParticleEngine#createTrackingEmitter("
            + "Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/particles/ParticleOptions;";
    /** The ticks a tracking emitter emits for when the game gives no lifetime. */
    static final int LIFETIME = 3;

    private ParticleChangerPatch() {
    }

    /** Fails unless exactly patch.count() emitter calls were rewritten. */
    static void apply(VisualPatch patch, MethodNode m, NameResolver r, long scope) {
        String plain = EMITTER + ")V", timed = EMITTER + "I)V", particle = patch.operand();
        int sites = 0;
        for (AbstractInsnNode insn : m.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !call.owner.equals(r.owner(plain)) || !call.name.equals(r.memberName(plain))
                    || !call.desc.equals(r.descriptor(plain))
                    || !(VisualPatch.previous(call) instanceof FieldInsnNode type)
                    || type.getOpcode() != Opcodes.GETSTATIC || !type.owner.equals(r.owner(particle))
                    || !type.name.equals(r.memberName(particle)))
                continue;
            InsnList lifetime = new InsnList();
            lifetime.add(new LdcInsnNode((float) LIFETIME));
            lifetime.add(new LdcInsnNode(patch.channel()));
            lifetime.add(new LdcInsnNode(scope));
            lifetime.add(new MethodInsnNode(Opcodes.INVOKESTATIC, VisualPatch.RELAY, "filter", "(FIJ)F", false));
            lifetime.add(new InsnNode(Opcodes.F2I));
            m.instructions.insertBefore(call, lifetime);
            call.name = r.memberName(timed);
            call.desc = r.descriptor(timed);
            sites++;
        }
        if (sites != patch.count())
            throw new IllegalArgumentException("Unexpected particle changer shape: " + patch.method()
                    + " expected " + patch.count() + " " + particle + " emitters, found " + sites);
    }
}
