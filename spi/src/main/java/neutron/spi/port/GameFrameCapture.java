/*
 * Captures the game's frames from the main render target. Draws that must stay local (out of the
 * captured frame) go through localOnly; releaseGameFrames drops the capture state.
 */
package neutron.spi.port;

import java.util.concurrent.CompletableFuture;

/** Game frame capture. */
public interface GameFrameCapture {

    /** Requests the next game frame; on the client thread. */
    CompletableFuture<ReplayFrameCapture.Pixels> captureGameFrame() throws Exception;

    /** Runs a draw kept out of the captured frame while a capture is requested. */
    void localOnly(Runnable draw);

    /** Releases what capturing holds until the next request. */
    void releaseGameFrames();
}
