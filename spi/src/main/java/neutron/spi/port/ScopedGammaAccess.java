/*
 * The gamma option for changes a caller makes and undoes itself: setGamma returns the value to
 * put back. The same object as GammaAccess and OwnedGammaAccess.
 */
package neutron.spi.port;

/** Gamma for scoped changes. */
public interface ScopedGammaAccess extends GammaAccess { }
