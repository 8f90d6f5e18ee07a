/*
 * Particle Changer hooks, offered only when particle admission is present and they attached.
 */
package neutron.spi.port;

/** Particle Changer control. */
public interface ParticleChangerAccess { }
