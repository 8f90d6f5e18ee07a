/*
 * Mob size hooks, offered only when they attached.
 */
package neutron.spi.port;

/** Mob size control. */
public interface MobSizeAccess { }
