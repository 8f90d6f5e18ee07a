/*
 * Particle Changer: multiplies the critical and sharpness particles of hits. When the server
 * reports a critical or a magic critical hit, the client's animate packet handler starts a
 * tracking emitter for it; ParticleChangerPatch makes both emitters take their lifetime from
 * neutron.bridge.VisualRelayV1.filter (channel CRITICAL or SHARPNESS), and an emitter emits the
 * same number of particles on each tick it lives. setMultipliers publishes a filter multiplying
 * the game's lifetime under this instance's token, and 1 and 1 withdraw it.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleBinaryOperator;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.ParticleChangerAccess;

final class ParticleChangerHooks implements ParticleChangerAccess {
    static final int CRITICAL = 0, SHARPNESS = 1;
    private static final String HANDLER = "net/minecraft/client/multiplayer/ClientPacketListener#handleAnimate("
            + "Lnet/minecraft/network/protocol/game/ClientboundAnimatePacket;)V";
    private static final String TYPES = "net/minecraft/core/particles/ParticleTypes#";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;

    ParticleChangerHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        publish = VisualInstallation.relay(host, VisualPatch.RELAY)
                .getMethod("bind", long.class, DoubleBinaryOperator.class, Predicate.class);
        installation = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                List.of(patch("CRIT", CRITICAL), patch("ENCHANTED_HIT", SHARPNESS)));
    }

    private static VisualPatch patch(String particle, int channel) {
        return new VisualPatch(VisualSession.Feature.PARTICLE_CHANGER, HANDLER, VisualPatch.Kind.CHANGER,
                TYPES + particle, null, channel, 1);
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    /**
     * For example multipliers 2 and 1 let critical emitters live 6 ticks and sharpness ones 3; an
     * emitter emits on its first tick whatever its lifetime.
     */
    @Override
    public void setMultipliers(float critical, float sharpness) {
        DoubleBinaryOperator lifetime = critical == 1F && sharpness == 1F ? null
                : (channel, vanilla) -> Math.round(vanilla * (channel == CRITICAL ? critical : sharpness));
        try {
            // The admission stays with the particle session, so none is published here.
            publish.invoke(null, token, lifetime, null);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Particle changer relay", failure);
        }
    }

    /** Withdraws the multipliers before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setMultipliers(1F, 1F);
        installation.restore();
    }
}
