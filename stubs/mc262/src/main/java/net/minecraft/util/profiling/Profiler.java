/*
 * Stand-in of the game's access to the current thread's profiler.
 */
package net.minecraft.util.profiling;

/** Stand-in: the profiler in use. */
public final class Profiler {
    private Profiler() {
    }

    public static ProfilerFiller get() {
        return ProfilerFiller.EMPTY;
    }
}
