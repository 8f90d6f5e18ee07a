/*
 * The surface a minimap reads the loaded world from, offered whenever its bindings resolved.
 */
package neutron.spi.port;

/** Minimap surface. */
public interface MinimapSurface { }
