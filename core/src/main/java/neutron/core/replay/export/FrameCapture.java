/*
 * Tells whether frames are being captured from the screen right now. A capture brackets the frames
 * it reads with begin and the returned handle's close; while any capture is open, overlays that
 * do not belong in the picture (the client's HUD) stay hidden.
 */
package neutron.core.replay.export;

import java.util.concurrent.atomic.AtomicInteger;

/** Whether a frame capture is running. */
public final class FrameCapture implements AutoCloseable {
    private static final AtomicInteger OPEN = new AtomicInteger();
    private boolean closed;

    private FrameCapture() {
    }

    /** True while at least one capture is open. */
    public static boolean isCapturing() {
        return OPEN.get() > 0;
    }

    /** Opens a capture; close it when its frames are read. */
    public static FrameCapture begin() {
        OPEN.incrementAndGet();
        return new FrameCapture();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            OPEN.decrementAndGet();
        }
    }
}
