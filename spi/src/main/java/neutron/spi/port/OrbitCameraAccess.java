/*
 * Orbiting third-person camera: the caller sets orbit angles and turns mouse movement through a
 * TurnHandler. A session token, tied to the current world and focused player, gates everything;
 * any change of world or player ends the orbit.
 */
package neutron.spi.port;

/** Orbit camera driven by caller angles. */
public interface OrbitCameraAccess {

    /** A token for the current world and focused player, or null without one. */
    Object focusedSession();

    /** As focusedSession, but null while an orbit holds the session. */
    Object availableSession();

    /** The player's yaw, from the last session read. */
    float playerYaw();

    /** The player's pitch, from the last session read. */
    float playerPitch();

    /** Orbits the camera at these angles; frontView mirrors it to face the player. */
    void setOrbit(float yaw, float pitch, boolean frontView);

    /** Ends the orbit. */
    void clearOrbit();

    /** Sets the handler of the player's mouse turns; null leaves turns to the game. */
    void setTurnHandler(TurnHandler handler);

    /** Receives the local player's mouse turns. */
    @FunctionalInterface
    interface TurnHandler {

        /** Handles a turn by the scaled deltas; true means it was taken and the player does not turn. */
        boolean turn(float dx, float dy);
    }
}
