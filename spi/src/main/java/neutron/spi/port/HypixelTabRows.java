/*
 * Hypixel rows of the tab list; HypixelTabStats decorates them.
 */
package neutron.spi.port;

/** Hypixel tab list rows. */
public interface HypixelTabRows { }
