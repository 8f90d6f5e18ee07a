/*
 * The local player's pose for Mumble Link positional audio.
 */
package neutron.spi.port;

/** Mumble Link pose. */
public interface G2mMumblePose {

    /** The player's pose, or null without a player. */
    Pose pose();

    /** The eye position and the unit look vector, in world coordinates. */
    record Pose(double x, double y, double z, double lookX, double lookY, double lookZ) {
    }
}
