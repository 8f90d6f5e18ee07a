/*
 * The camera of a replay session that still owns the client: reads and sets the camera pose and
 * reads the recorded player's pose.
 */
package neutron.spi.port;

/** Replay camera. */
public interface ReplayCamera {

    /** The current camera pose. */
    Pose pose() throws Exception;

    /** Moves the camera to the pose. */
    void applyPose(Pose pose) throws Exception;

    /** The pose of the recorded player. */
    Pose playerPose() throws Exception;

    /** A position in the world and a view direction in degrees. */
    record Pose(double x, double y, double z, float yaw, float pitch) { }
}
