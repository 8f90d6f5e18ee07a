/*
 * Melee attacks made by the local player, offered while the local melee hook is attached.
 */
package neutron.spi.port;

/** Local melee combat feed. */
public interface CombatFeed { }
