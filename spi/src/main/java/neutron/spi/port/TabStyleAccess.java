/*
 * Tab list styling, offered only while its hooks are attached and available.
 */
package neutron.spi.port;

/** Tab list styling. */
public interface TabStyleAccess { }
