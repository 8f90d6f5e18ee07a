/*
 * Stand-in of the game's frame timing: the part of a tick that has passed when a frame is drawn.
 */
package net.minecraft.client;

/** Stand-in: frame timing. */
public interface DeltaTracker {
    /** Timing of a frame drawn at the end of a tick. */
    DeltaTracker ONE = runsNormally -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
