/*
 * The wearables runtime that draws cosmetics on players, sharing the render textures; offered
 * while its hooks are active.
 */
package neutron.spi.port;

/** Wearables on players. */
public interface PlayerWearables { }
