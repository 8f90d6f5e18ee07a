/*
 * Connections to servers, offered while its own hooks are active.
 */
package neutron.spi.port;

/** Server connections. */
public interface ServerConnections { }
