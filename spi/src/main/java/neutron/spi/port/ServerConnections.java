/*
 * Connections to servers, offered while its own hooks are active.
 */
package neutron.spi.port;

import java.util.function.Predicate;

/** Server connections. */
public interface ServerConnections {

    /** Lets the hosts this accepts through the game's blocked server list; null keeps the list. */
    void allow(Predicate<String> hosts);
}
