/*
 * Observes the local player's melee hits; the same object as CombatFeed, offered while the local
 * melee hook is attached.
 */
package neutron.spi.port;

/** Melee observation for the local player. */
public interface MeleeObservation { }
