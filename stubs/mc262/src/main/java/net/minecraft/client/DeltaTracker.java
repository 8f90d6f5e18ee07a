/*
 * Stand-in of the game's frame timing: the part of a tick that has passed when a frame is drawn,
 * and the client's frame timer, which keeps the time its latest frame began (advanceTime, in
 * milliseconds).
 */
package net.minecraft.client;

/** Stand-in: frame timing. */
public interface DeltaTracker {
    /** Timing of a frame drawn at the end of a tick. */
    DeltaTracker ONE = runsNormally -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Stand-in: the client's frame timer; its frames are drawn at the end of a tick. */
    final class Timer implements DeltaTracker {
        private long lastMs;

        public void advanceTime(long timeMs) {
            lastMs = timeMs;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 1.0F;
        }
    }
}
