/*
 * Frame capture for replay export: opens a projection of the replay at a set size and reads the
 * rendered frame back as pixels.
 */
package neutron.spi.port;

import java.util.concurrent.CompletableFuture;

/** Captures replay frames. */
public interface ReplayFrameCapture {

    /** Projects the replay at width by height pixels until the handle is closed. */
    Projection beginReplayProjection(int width, int height) throws Exception;

    /** Reads the replay's rendered frame; completes when the readback delivers. */
    CompletableFuture<Pixels> captureReplayFrame() throws Exception;

    /** An open replay projection. */
    interface Projection extends AutoCloseable {

        /** When the projection last rendered, in System.nanoTime units. */
        long lastRenderNanos() throws Exception;

        /** Whether the terrain around the camera has finished building. */
        boolean terrainReady() throws Exception;

        /** Ends the projection. */
        @Override
        void close();
    }

    /** A captured frame: width by height ARGB pixels, row by row. */
    record Pixels(int width, int height, int[] argb) { }
}
