/*
 * Horse stats, read from the level, the local player and the horse's attribute holders.
 */
package neutron.spi.port;

/** Horse stats. */
public interface G2mHorse {

    /** The stats of the horse ridden, else of the one under the crosshair; null when there is none. */
    Stats horse();

    /** Health and the raw movement speed and jump strength attribute values of a horse. */
    record Stats(float health, float maxHealth, double speed, double jump) {
    }
}
