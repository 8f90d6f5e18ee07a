/*
 * The game's client thread: whether the caller is on it, and a way to run work on it.
 */
package neutron.spi;

import java.util.concurrent.Future;

/** Runs work on the game's client thread. */
public interface ClientThread {

    /** Whether the calling thread is the client thread. */
    boolean isCurrent();

    /** Queues the task on the client thread; the future completes once it has run. */
    Future<?> submit(Runnable task);
}
