/*
 * Fog distances and colours under a caller Policy. The camera's surroundings are classified into
 * a Medium, and the policy scales the fog for it and may recolour it; CLOUD is asked for the
 * cloud fog. A null policy hands fog back to the game.
 */
package neutron.spi.port;

/** Fog control. */
public interface FogControl {

    /** Applies this fog policy, or the game's own fog for null. */
    void setFog(Policy policy);

    /** Decides fog per medium. */
    interface Policy {

        /** Divides the fog distances: 1 unchanged, 2 twice as dense, 0 no fog. */
        float density(Medium medium);

        /** The fog colour as RGB, or a negative value to keep the game's. */
        int color(Medium medium);

        /** Multiplies the fog start in the DISTANCE medium. */
        float distanceStart();
    }

    /** What the camera sees through. */
    enum Medium { DISTANCE, DIMENSION, WATER, LAVA, POWDER_SNOW, BLINDNESS, DARKNESS, CLOUD }
}
