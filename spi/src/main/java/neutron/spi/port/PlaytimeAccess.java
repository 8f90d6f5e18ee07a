/*
 * Playtime of the current world or server; waypoints are offered only while it is present.
 */
package neutron.spi.port;

/** Playtime. */
public interface PlaytimeAccess { }
