/*
 * One installation's loader-bus listeners and the steps that undo it. listener wraps a dispatch as
 * the Consumer a bus takes: it delivers only after activate and before close, under this set's
 * monitor (so a restore can tell it is running inside one), and a dispatch that fails is logged
 * and delivers nothing more, so a broken listener neither reaches the loader nor repeats its log
 * every frame. onRemove queues an undo step; close deactivates the set and runs the queued steps
 * newest first. A step that fails stays queued, the others still run, and close throws the first
 * failure with the later ones suppressed, so a later close retries only what is left.
 */
package neutron.adapter.common.loader.neoforge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Bus listeners that start together and are removed together. */
final class ListenerSet implements AutoCloseable {
    /** Handles one bus event. */
    @FunctionalInterface
    interface Dispatch {
        void accept(Object event) throws Throwable;
    }

    /** Undoes one registration step. */
    @FunctionalInterface
    interface Removal {
        void run() throws Exception;
    }

    private final BiConsumer<String, Throwable> log;
    private final Deque<Removal> removals = new ArrayDeque<>();
    private boolean active;

    ListenerSet(BiConsumer<String, Throwable> log) {
        this.log = log;
    }

    /** The bus listener for dispatch; id names it in the log. */
    Consumer<Object> listener(String id, Dispatch dispatch) {
        return new Consumer<>() {
            private boolean failed;

            @Override
            public void accept(Object event) {
                synchronized (ListenerSet.this) {
                    if (!active || failed) return;
                    try {
                        dispatch.accept(event);
                    } catch (Throwable failure) {
                        failed = true;
                        log.accept("The " + id + " render listener failed and was stopped",
                                failure);
                    }
                }
            }
        };
    }

    /** Queues a step for close. */
    synchronized void onRemove(Removal removal) {
        removals.push(removal);
    }

    /** Starts delivery to the listeners. */
    synchronized void activate() {
        active = true;
    }

    @Override
    public synchronized void close() throws Exception {
        active = false;
        Exception first = null;
        for (Iterator<Removal> steps = removals.iterator(); steps.hasNext(); ) {
            try {
                steps.next().run();
                steps.remove();
            } catch (Exception failure) {
                if (first == null) first = failure;
                else if (failure != first) first.addSuppressed(failure);
            }
        }
        if (first != null) throw first;
    }
}
