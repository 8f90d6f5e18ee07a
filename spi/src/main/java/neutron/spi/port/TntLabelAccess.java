/*
 * TNT labels, drawn through the HUD and world overlay hooks.
 */
package neutron.spi.port;

/** TNT fuse labels. */
public interface TntLabelAccess { }
