/*
 * Potion foil hooks, offered only when they attached.
 */
package neutron.spi.port;

/** Potion foil control. */
public interface PotionFoilAccess { }
