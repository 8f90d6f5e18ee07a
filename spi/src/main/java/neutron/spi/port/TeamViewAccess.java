/*
 * Team View: shows teammates through the waypoint drawing.
 */
package neutron.spi.port;

/** Team view. */
public interface TeamViewAccess { }
