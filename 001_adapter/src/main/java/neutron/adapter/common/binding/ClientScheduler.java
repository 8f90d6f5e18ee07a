/*
 * The client thread every session runs its work on, as the game itself knows it: the client is
 * the game's main-thread event loop, so isCurrent asks it whether the caller is its thread and
 * submit hands the task to its executor, which runs it between frames. Both are bound once, on
 * the event loop class the client extends.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.concurrent.Future;

import neutron.spi.ClientThread;

/** The game's main thread, through the client's own thread check and task queue. */
public final class ClientScheduler implements ClientThread {
    private static final String LOOP = "net/minecraft/util/thread/BlockableEventLoop";

    private final Object client;
    private final MethodHandle sameThread;
    private final MethodHandle submit;

    public ClientScheduler(MemberBindings bindings, Object client) {
        this.client = client;
        sameThread = bindings.bind(LOOP + "#isSameThread()Z", MemberBindings.Kind.VIRTUAL);
        submit = bindings.bind(LOOP + "#submit(Ljava/lang/Runnable;)Ljava/util/concurrent/CompletableFuture;",
                MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public boolean isCurrent() {
        return (Boolean) MemberBindings.call(sameThread, client);
    }

    /** The future completes, or fails with the task's exception, once the task has run. */
    @Override
    public Future<?> submit(Runnable task) {
        return (Future<?>) MemberBindings.call(submit, client, task);
    }
}
