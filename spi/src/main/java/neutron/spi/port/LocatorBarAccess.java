/*
 * Suppresses the locator bar: while on, the HUD is told no locator is present.
 */
package neutron.spi.port;

/** Locator bar. */
public interface LocatorBarAccess {

    /** Turns suppression on or off. */
    void suppress(boolean enabled);
}
