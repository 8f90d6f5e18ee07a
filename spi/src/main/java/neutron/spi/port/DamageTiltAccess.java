/*
 * The strength of the camera tilt when the local player is hurt, offered while the damage tilt
 * hook is attached.
 */
package neutron.spi.port;

/** Damage tilt strength. */
public interface DamageTiltAccess {

    /** Scales the hurt tilt: 1 as the game draws it, 0 none. */
    void setStrength(float strength);
}
