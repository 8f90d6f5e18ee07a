/*
 * Dynamic lights in the world, offered while the world lighting hook is attached and no other
 * terrain renderer owns it.
 */
package neutron.spi.port;

/** Dynamic light control. */
public interface DynamicLightAccess { }
