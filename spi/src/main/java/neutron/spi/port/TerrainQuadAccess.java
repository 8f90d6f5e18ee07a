/*
 * Terrain quad rules, absent when another terrain owner conflicts or the hooks could not attach.
 */
package neutron.spi.port;

/** Terrain quad rules. */
public interface TerrainQuadAccess { }
