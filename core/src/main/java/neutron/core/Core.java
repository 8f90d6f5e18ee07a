/*
 * Process-wide entry of the core. The start registers how the running client is detached (its
 * stop); requestDetach runs that on a fresh daemon thread, so a caller on the client thread (the
 * panic key) never blocks on the stop, which itself waits for tasks on the client thread. A detach
 * failure, or a request with nothing registered, goes to the caller's failure callback.
 */
package neutron.core;

import java.util.function.Consumer;

/** Detaching the loaded client from the game. */
public final class Core {
    /** The stop of the loaded client, set by the start; null while nothing is loaded. */
    private static volatile Detach detach;

    private Core() {
    }

    /** How the loaded client is stopped. */
    public interface Detach {
        void run() throws Exception;
    }

    /** Registers (or with null clears) the stop that requestDetach runs. */
    public static void onDetach(Detach action) {
        detach = action;
    }

    /**
     * Asks the core to detach asynchronously: the registered stop runs on a new daemon thread and
     * any failure from it is handed to failed.
     */
    public static void requestDetach(Consumer<Throwable> failed) {
        Detach action = detach;
        Thread worker = new Thread(() -> {
            try {
                if (action == null) {
                    throw new IllegalStateException("No client is registered for detaching");
                }
                action.run();
            } catch (Throwable t) {
                failed.accept(t);
            }
        }, "neutron-detach");
        worker.setDaemon(true);
        worker.start();
    }
}
