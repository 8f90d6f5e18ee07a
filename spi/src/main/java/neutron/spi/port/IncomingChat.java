/*
 * Chat messages as the client receives them, offered while its hooks are attached.
 */
package neutron.spi.port;

/** Incoming chat. */
public interface IncomingChat { }
