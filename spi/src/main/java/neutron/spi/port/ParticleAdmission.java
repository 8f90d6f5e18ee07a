/*
 * Particle admission: a predicate decides for each new particle whether the game keeps it.
 */
package neutron.spi.port;

import java.util.function.Predicate;

/** Admits or rejects particles. */
@FunctionalInterface
public interface ParticleAdmission {

    /** Sets the predicate over the game's particle objects; null admits every particle. */
    void setAdmission(Predicate<Object> admission);
}
