/*
 * Target HUD; the same health-label object as HealthIndicatorAccess, with the same availability.
 */
package neutron.spi.port;

import neutron.spi.Canvas;

/** Target HUD. */
public interface TargetHudAccess {

    /** The living entity under the crosshair, or null. */
    Object target();

    /** The entity's display name as plain text. */
    String name(Object entity);

    /** Draws the face of a player's skin, size pixels square; nothing for other entities. */
    void face(Canvas canvas, Object entity, float x, float y, float size);
}
