/*
 * Fly boost for the local player, owned by the sprint adapter and offered under its gameplay gate.
 */
package neutron.spi.port;

/** Fly boost. */
public interface FlyBoostAccess { }
