/*
 * Fly boost for the local player, owned by the sprint adapter and offered under its gameplay gate.
 */
package neutron.spi.port;

/** Fly boost. */
public interface FlyBoostAccess {

    /** Multiplies the local player's flying speed by factor; 1 flies at the game's speed. */
    void setBoost(float factor);
}
