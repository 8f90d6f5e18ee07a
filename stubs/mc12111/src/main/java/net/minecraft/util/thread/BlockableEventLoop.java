/*
 * Stand-in of the game's main-thread task queue, which the client extends: isSameThread tells
 * whether the caller is the loop's thread, submit runs a task at once on that thread and otherwise
 * queues it, schedule and execute queue it, and runAllTasks, called by the loop between frames,
 * runs what is queued.
 */
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** Stand-in: the task queue of the game's main thread. */
public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    protected abstract Thread getRunningThread();

    public boolean isSameThread() {
        return Thread.currentThread() == getRunningThread();
    }

    public CompletableFuture<Void> submit(Runnable task) {
        if (!isSameThread()) return CompletableFuture.runAsync(task, this);
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    public void schedule(Runnable task) {
        pending.add(task);
    }

    @Override
    public void execute(Runnable task) {
        pending.add(task);
    }

    protected void runAllTasks() {
        for (Runnable task; (task = pending.poll()) != null; ) {
            task.run();
        }
    }
}
