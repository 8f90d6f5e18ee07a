/*
 * The colour of the enchantment foil on items, offered on the releases whose foil hooks bind
 * (26.3 and 26.4).
 */
package neutron.spi.port;

/** Foil colour control. */
public interface FoilColorAccess { }
