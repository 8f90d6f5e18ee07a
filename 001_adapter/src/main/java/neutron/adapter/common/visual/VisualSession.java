/*
 * The particle session of the visual hooks and the names of every visual feature. installParticles
 * patches the particle engine's add method (the PARTICLES edits of VisualPatch.forRelease) so that
 * each new particle is first offered to neutron.bridge.VisualRelayV1.admit under this session's
 * token. setAdmission publishes the caller's predicate there, and null takes it back, which admits
 * every particle again. unavailable tells why a feature's hooks are not serving this session.
 * close withdraws the predicate and takes the patch out.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleBinaryOperator;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;

/** Particle admission over the shared visual relay. */
final class VisualSession {

    /** The visual features; each VisualPatch names the one it serves. */
    enum Feature {
        PARTICLES, FOG_TINT, SKY_TIME, WEATHER, GLINT, HIT_COLOR, FOG_CONTROL, RENDER_DETAILS,
        WORLD_COLORS, CONNECTED_TEXTURES, TERRAIN_QUADS, DYNAMIC_LIGHTS, ATLAS_ANIMATION,
        ITEM_ANIMATION, MOB_SIZE, POTION_FOIL, FOIL_COLOR, PARTICLE_CHANGER, TAB
    }

    private final long token = ThreadLocalRandom.current().nextLong();
    private final Host host;
    private final NameResolver names;
    private final Method publish;
    private VisualInstallation particles;
    private boolean closed;

    VisualSession(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        this.host = host;
        this.names = names;
        publish = VisualInstallation.relay(host, VisualPatch.RELAY)
                .getMethod("bind", long.class, DoubleBinaryOperator.class, Predicate.class);
    }

    /** Patches the particle engine; a failure leaves the patch out and is thrown. */
    void installParticles() throws UnmodifiableClassException {
        particles = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                VisualPatch.forRelease(host.releaseId()).stream()
                        .filter(patch -> patch.feature() == Feature.PARTICLES).toList());
        particles.install();
    }

    /** Why the feature's hooks do not serve this session, or empty while they do. */
    Optional<String> unavailable(Feature feature) {
        if (closed) return Optional.of("The visual session is closed");
        // Only particles are patched by this session; every other feature has hooks of its own.
        if (feature != Feature.PARTICLES || particles == null)
            return Optional.of(feature + " hooks are not part of this session");
        Throwable failure = particles.failure;
        return failure == null ? Optional.empty() : Optional.of("The particle hook could not attach: " + failure);
    }

    /** Sets which particles the game keeps; null keeps them all. */
    void setAdmission(Predicate<Object> admission) {
        if (closed && admission != null) throw new IllegalStateException("Visual session closed");
        try {
            publish.invoke(null, token, null, admission);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Visual relay", failure);
        }
    }

    /** Withdraws the predicate before the patch comes out, so no particle reaches it afterwards. */
    void close() throws UnmodifiableClassException {
        setAdmission(null);
        closed = true;
        if (particles != null) particles.restore();
    }
}
