/*
 * One opened adapter session on the running game. The caller reaches the game, its client thread,
 * input, screens, rendering and hooks through it, asks for optional ports through feature, and
 * shuts it down in two steps: prepareClose starts the asynchronous part, close finishes it.
 */
package neutron.spi;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** An adapter opened on one running game. */
public interface VersionAdapter extends AutoCloseable {

    /** The game's state and actions. */
    GameAccess game();

    /** The game's client thread. */
    ClientThread clientThread();

    /** Key bindings and the game's Controls screen. */
    InputBackend input();

    /** Screens the caller opens in the game. */
    ScreenFactory screens();

    /** Drawing onto game frames. */
    RenderBackend render();

    /** The hooks that deliver game events to a SessionEvents. */
    HookInstaller hooks();

    /** The port of that type, if this release offers it. */
    <T> Optional<T> feature(Class<T> type);

    /** Starts closing; the returned future completes once the asynchronous part is done. */
    CompletableFuture<?> prepareClose() throws Exception;

    /** Restores the hooks and releases everything the session holds; a repeated close does nothing. */
    @Override
    void close() throws Exception;
}
