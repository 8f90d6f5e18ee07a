/*
 * The current level and local player as one context. current hands out an opaque token that
 * stays the same object while the game keeps the same level and player objects, and is replaced
 * by a new one as soon as either changes (joining, leaving or changing worlds, respawning), so a
 * caller that kept per-world state can tell by identity that it is stale. Outside a world there is
 * no context and current answers null. close ends the context for good: it drops the game objects
 * it held and answers null from then on.
 */
package neutron.adapter.common.binding;

import java.util.function.Supplier;

import neutron.spi.port.G2mPlayerContext;

/** Identity of the current level and player pair. */
public final class PlayerContextPort implements G2mPlayerContext {
    private final Supplier<Object> level;
    private final Supplier<Object> player;
    private Object currentLevel;
    private Object currentPlayer;
    private Object token;
    private boolean closed;

    public PlayerContextPort(Supplier<Object> level, Supplier<Object> player) {
        this.level = level;
        this.player = player;
    }

    @Override
    public synchronized Object current() {
        if (closed) return null;
        Object world = level.get();
        Object self = world == null ? null : player.get();
        if (self == null) {
            forget();
        } else if (token == null || world != currentLevel || self != currentPlayer) {
            currentLevel = world;
            currentPlayer = self;
            token = new Object();
        }
        return token;
    }

    /** Ends the context; later calls of current answer null. */
    public synchronized void close() {
        closed = true;
        forget();
    }

    private void forget() {
        currentLevel = currentPlayer = token = null;
    }
}
