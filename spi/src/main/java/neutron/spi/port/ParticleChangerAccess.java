/*
 * Particle Changer hooks, offered only when particle admission is present and they attached.
 */
package neutron.spi.port;

/** Particle Changer control. */
public interface ParticleChangerAccess {

    /**
     * How many times over a hit emits its critical and its sharpness particles; 1 and 1 are the
     * game's own.
     */
    void setMultipliers(float critical, float sharpness);
}
