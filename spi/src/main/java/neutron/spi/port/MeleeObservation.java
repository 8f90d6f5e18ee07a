/*
 * Observes the local player's melee hits; the same object as CombatFeed, offered while the local
 * melee hook is attached.
 */
package neutron.spi.port;

/** Melee observation for the local player. */
public interface MeleeObservation {

    /** The local player's latest melee hit, or null before the first. */
    CombatFeed.Hit lastHit();
}
