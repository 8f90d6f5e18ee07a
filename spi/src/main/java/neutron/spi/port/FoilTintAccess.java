/*
 * The item foil tint operand, from the same foil hooks as FoilColorAccess.
 */
package neutron.spi.port;

/** Item foil tint. */
public interface FoilTintAccess { }
