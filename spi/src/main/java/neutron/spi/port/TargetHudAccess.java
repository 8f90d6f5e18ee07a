/*
 * Target HUD; the same health-label object as HealthIndicatorAccess, with the same availability.
 */
package neutron.spi.port;

/** Target HUD. */
public interface TargetHudAccess { }
