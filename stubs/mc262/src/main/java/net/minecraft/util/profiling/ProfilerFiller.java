/*
 * Stand-in of the game's profiler: sections pushed and popped around work; the stand-in's records
 * nothing.
 */
package net.minecraft.util.profiling;

/** Stand-in: a profiler. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
        @Override
        public void push(String section) {
        }

        @Override
        public void pop() {
        }
    };

    void push(String section);

    void pop();
}
