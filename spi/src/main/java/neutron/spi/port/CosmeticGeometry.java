/*
 * A wearable mesh: the body part it mounts on, its offset and yaw from that part, its texture (a
 * keyed path, or a local image) and its vertices, which emit writes to a VertexSink.
 */
package neutron.spi.port;

import java.awt.image.BufferedImage;

/** Geometry of one cosmetic mesh. */
public interface CosmeticGeometry {

    /** The body part the mesh mounts on. */
    Part part();

    float offsetX();

    float offsetY();

    float offsetZ();

    /** Yaw about the mount, in degrees. */
    float yawDegrees();

    /** The keyed texture path, used when there is no local image. */
    String texture();

    /** The mesh's own image, or null. */
    BufferedImage localImage();

    /** How many vertices emit writes. */
    int vertices();

    /** Writes every vertex to the sink. */
    void emit(VertexSink sink);

    /** Parts of the player model. */
    enum Part { HEAD, BODY, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG }

    /** Receives mesh vertices: position, normal, texture coordinates and colour. */
    @FunctionalInterface
    interface VertexSink {
        void vertex(float x, float y, float z, float nx, float ny, float nz, float u, float v,
                int rgb, boolean textured);
    }
}
