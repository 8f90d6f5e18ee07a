/*
 * Teammates for the locator bar, read from the current level and local player.
 */
package neutron.spi.port;

/** Locator teammates. */
public interface LocatorTeammates { }
